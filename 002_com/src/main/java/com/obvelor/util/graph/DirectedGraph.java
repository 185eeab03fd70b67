/*
 * Keeps a directed graph as a map from each vertex to the list of vertices its outbound edges
 * point to. Vertices must be registered, through the array constructor or addVertex, before
 * addEdge may join them, and repeated edges are stored once. Callers such as the cycle detector
 * walk vertices() and follow outboundEdges(), and the two toString variants print the same
 * per-vertex layout, one raw and one through a converter chain.
 */
package com.obvelor.util.graph;

import com.obvelor.lisa.annotations.NonNls;
import com.obvelor.util.helpers.ToStringConverter;
import com.obvelor.util.module.ModuleITKOUtils;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Generic implementation for directed graphs.
 *
 * @param <T> vertex type
 */
public class DirectedGraph<T> {
	@NonNls
	public static final String copyrightNotice = "Copyright 2013 Sample Vendor.  All rights reserved"; //$NON-NLS-1$

	/**
	 * Edge lists keep insertion order, but vertex iteration order follows the HashMap and is not
	 * fixed.
	 */
	private Map<T, List<T>> adj;

	private static final String NEWLINE = System.getProperty("line.separator"); //$NON-NLS-1$

	/**
	 * Instanciates Directed Graph.
	 */
	public DirectedGraph() {
		adj = new HashMap<T, List<T>>();
	}

	/**
	 * Repeated entries in the array collapse to one vertex, since the later put simply replaces an
	 * empty list with another empty list.
	 */
	public DirectedGraph(T[] vertices) {
		adj = new HashMap<T, List<T>>();
		for (int i = 0; i < vertices.length; i++) {
			adj.put(vertices[i], new LinkedList<T>());
		}
	}

	/**
	 * This is the map's live key set, so vertices added later appear in a set obtained earlier.
	 */
	public Set<T> vertices() {
		return adj.keySet();
	}

	public void addVertex(T t) {
		if (t == null) {
			throw new IllegalArgumentException(
					ModuleITKOUtils.resources.get("com.obvelor.util.graph.DirectedGraph.illegalArg.nullVertex", new String[0])); //$NON-NLS-1$
		}
		// Re-adding a known vertex keeps its existing edge list instead of wiping it.
		if (adj.get(t) == null) {
			adj.put(t, new LinkedList<T>());
		}
	}

	public int numberOfVertices() {
		return adj.size();
	}

	public void addEdge(T v1, T v2) {
		if (v1 == null || v2 == null) {
			throw new IllegalArgumentException(
					ModuleITKOUtils.resources.get("com.obvelor.util.graph.DirectedGraph.illegalArg.nullVertex", new String[0])); //$NON-NLS-1$

		}
		// Both endpoints must already be vertices: addEdge(a, b) before addVertex(b) throws here.
		if (adj.get(v1) == null) {
			throw new IllegalArgumentException(ModuleITKOUtils.resources.get(
					"com.obvelor.util.graph.DirectedGraph.illegalArg.vertexNotFound", new Object[] { v1 })); //$NON-NLS-1$
		}
		if (adj.get(v2) == null) {
			throw new IllegalArgumentException(ModuleITKOUtils.resources.get(
					"com.obvelor.util.graph.DirectedGraph.illegalArg.vertexNotFound", new Object[] { v2 })); //$NON-NLS-1$
		}
		// The contains check is a linear scan of the list, so it costs time proportional to the
		// vertex's out-degree.
		if (!adj.get(v1).contains(v2)) {
			adj.get(v1).add(v2);
		}
	}

	public boolean hasEdge(T i, T j) {
		if (i == null || j == null) {
			throw new IllegalArgumentException(
					ModuleITKOUtils.resources.get("com.obvelor.util.graph.DirectedGraph.illegalArg.nullVertex", new String[0])); //$NON-NLS-1$

		}
		// An unknown i has no list, so adj.get returns null and the contains call throws
		// NullPointerException.
		return adj.get(i).contains(j);
	}

	public List<T> outboundEdges(T i) {
		if (i == null) {
			throw new IllegalArgumentException(
					ModuleITKOUtils.resources.get("com.obvelor.util.graph.DirectedGraph.illegalArg.nullVertex", new String[0])); //$NON-NLS-1$
		}
		// Returns the stored list itself, not a copy, and null for a vertex that was never added.
		return adj.get(i);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see java.lang.Object#toString()
	 */
	@NonNls
	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		sb.append("DirectedGraph [").append(NEWLINE); //$NON-NLS-1$
		// Each vertex yields one line, for example "node:a outBoundEdges: [b, c]", between a
		// "DirectedGraph [" header and a closing "]".
		for (T key : adj.keySet()) {
			sb.append("node:").append(key).append(" outBoundEdges: ["); //$NON-NLS-1$ //$NON-NLS-2$
			List<T> edges = adj.get(key);
			boolean needsSpace = false;
			for (T e : edges) {
				if (needsSpace) {
					sb.append(", "); //$NON-NLS-1$
				}
				sb.append(e);
				needsSpace = true;
			}
			sb.append("]").append(NEWLINE); //$NON-NLS-1$
		}
		sb.append("]"); //$NON-NLS-1$
		return sb.toString();
	}

	/**
	 * 
	 * @param converter
	 * @return string representation of this.
	 */
	@NonNls
	public String toString(ToStringConverter converter) {
		StringBuilder sb = new StringBuilder();
		sb.append("DirectedGraph [").append(NEWLINE); //$NON-NLS-1$
		for (T key : adj.keySet()) {
			// Same layout as toString(), but every vertex and target goes through the converter
			// chain, so a null prints as the chain formats it.
			sb.append("node:").append(converter.toString(key)).append(" outBoundEdges: ["); //$NON-NLS-1$ //$NON-NLS-2$
			List<T> edges = adj.get(key);
			boolean needsSpace = false;
			for (T e : edges) {
				if (needsSpace) {
					sb.append(", "); //$NON-NLS-1$
				}
				sb.append(converter.toString(e));
				needsSpace = true;
			}
			sb.append("]").append(NEWLINE); //$NON-NLS-1$
		}
		sb.append("]"); //$NON-NLS-1$
		return sb.toString();
	}

}
