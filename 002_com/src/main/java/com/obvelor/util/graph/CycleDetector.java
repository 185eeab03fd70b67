package com.obvelor.util.graph;

import com.obvelor.lisa.annotations.NonNls;
import com.obvelor.util.helpers.ToStringConverter;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Stack;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Cycle detector for a directed graph of nodes, using a depth-first search
 * that keeps the current path on a stack.
 *
 * @param <T> vertex type
 */
public class CycleDetector<T> {
	/**
	 * Detects cycles with a depth-first search. marked means a vertex has been entered; done means
	 * its whole subtree is finished. A vertex that is marked but not done is still on the current
	 * path.
	 */
	@NonNls
	public static final String copyrightNotice = "Copyright 2013 Sample Vendor.  All rights reserved"; //$NON-NLS-1$
	private static final Log LOG = LogFactory.getLog(CycleDetector.class.getName());
	private Map<T, Boolean> marked;
	private Map<T, Boolean> done;

	private boolean isAcyclic = true;

	private Stack<T> stack = new Stack<T>();
	private LinkedList<T> cyclePath = new LinkedList<T>();

	private DirectedGraph<T> graph;

	/**
	 * instanciates cycle detector.
	 * 
	 * @param g graph to check; when null nothing is processed
	 */
	public CycleDetector(DirectedGraph<T> g) {
		if (g == null) {
			return;
		}

		graph = g;
		marked = new HashMap<T, Boolean>();
		done = new HashMap<T, Boolean>();
		for (T node : g.vertices()) {
			marked.put(node, Boolean.FALSE);
			done.put(node, Boolean.FALSE);
		}
		for (T vertex : g.vertices()) {
			if (LOG.isTraceEnabled())
				LOG.trace("start: " + vertex); //$NON-NLS-1$
			// Vertices finished by an earlier search are skipped. Their subtrees were already
			// searched, so an edge into them cannot close a cycle.
			if (marked.get(vertex))
				continue;
			// Stops at the first cycle found, so cyclePath only ever holds that one path.
			isAcyclic = isCycleFree(g, vertex);
			if (!isAcyclic)
				break;
		}
	}

	/**
	 * processes cycle detection.
	 * 
	 * @param g
	 * @param node
	 * @return false when a cycle is reachable from the node
	 */
	private boolean isCycleFree(DirectedGraph<T> g, T node) {
		if (LOG.isTraceEnabled())
			LOG.trace("visit: " + node); //$NON-NLS-1$
		// Every successor must be a key of marked and done, or unboxing the Boolean from get
		// fails. addEdge guarantees this by rejecting edges to vertices that were never added.
		stack.push(node);
		marked.put(node, true);
		for (T w : g.outboundEdges(node)) {
			if (!marked.get(w)) {
				if (!isCycleFree(g, w)) {
					// Returns without popping, so stack still holds the path from the start vertex
					// to the vertex that closed the cycle. logError relies on this.
					return false;
				}
			} else {
				if (!done.get(w)) { // cycle
					// The path starts at the search root, not at the repeated vertex. For
					// A->B->C->B the path is [A, B, C].
					cyclePath.addAll(stack);
					return false;
				}
			}
		}
		if (LOG.isTraceEnabled())
			LOG.trace("done: " + node); //$NON-NLS-1$
		// This vertex is marked done before it is popped, so later edges into it count as cross
		// edges and not as cycles.
		done.put(node, true);
		stack.pop();

		return true;
	}

	/**
	 * 
	 * @return is processed graph is acyclic.
	 */
	public boolean isAcyclic() {
		return isAcyclic;
	}

	/**
	 * 
	 * @return is processed graph is cyclic.
	 */
	public boolean hasCycles() {
		return !isAcyclic;
	}

	public List<T> getCyclePath() {
		return cyclePath;
	}

	/**
	 * Log error message regarding cycles.
	 * 
	 * @param log
	 * @param converter
	 */
	@NonNls
	public void logError(Log log, ToStringConverter converter) {
		StringBuilder sb = new StringBuilder();
		boolean needsComma = false;
		for (T s : stack) {
			if (needsComma) {
				sb.append(", "); //$NON-NLS-1$
			}
			sb.append(converter.toString(s));
			needsComma = true;
		}
		log.error("A circular dependency was detected between these items: " + sb.toString()); //$NON-NLS-1$
		log.error("The following graph shows the dependency map of your items:"); //$NON-NLS-1$
		log.error(graph.toString(converter));
	}
}
