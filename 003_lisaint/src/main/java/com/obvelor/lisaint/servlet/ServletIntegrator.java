/*
 * Servlet-side integrator kept in the HTTP session. getServletIntegrator returns the session's
 * instance, or creates one when the request carries LISA directives in a header or URL parameter
 * and records the session id as an attribute. isLisaOn is built on that lookup, so checking can
 * also create the integrator. report finishes the current transaction and writes the integrator's
 * XML, Base64-encoded, inside an HTML comment between LISAINT tags.
 */
package com.obvelor.lisaint.servlet;

import com.obvelor.lisaint.Integrator;

import java.io.OutputStream;
import java.io.PrintWriter;
import java.io.Serializable;
import java.io.Writer;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

import org.apache.commons.codec.binary.Base64;
import org.apache.log4j.Category;

/**
 * Implementation of Integrator for Servlets
 *
 */
public class ServletIntegrator extends Integrator implements Serializable {
    private static Category cat = Category.getInstance("com.obvelor.lisaint.servlet.ServletIntegrator");

    public static final String SESSION_HTTP_HEADER_KEY = "lisa.sessionId";
    public static final String LISAINTTAG = "LISAINT";
    
    /**
     * Session attribute key is the class's fully qualified name, giving at most one integrator per
     * session.
     */
    private static final String LISAINT_KEY = ServletIntegrator.class.getName();

    public static final String LISAINTEGRATION_HTTP_HDR_KEY = "LISAJPLInfo";
    public static final String LISAINTEGRATION_URL_ON = "lisa.int";
    public static final String SESSIONID_KEY = "lisa.lisaint.SessionIdKey";

    private static final long serialVersionUID = 595590644514095966L;
    
    /**
     * The LISAJPLInfo header wins over the lisa.int parameter; if both are present only the header
     * value is returned, and null comes back when neither is.
     */
    public static String getLisaParams(HttpServletRequest req) {
        String params = req.getHeader(LISAINTEGRATION_HTTP_HDR_KEY);
        if (params == null) {
            params = req.getParameter(LISAINTEGRATION_URL_ON);
            if (params == null) {
                cat.debug("No sign of LISA in header or URL.");
                return null;
            }
            cat.info("Found LISA integration in URL");
        } else {
            cat.info("Found LISA integration directives in HTTP headers");
        }
        return params;
    }

    /**
     * @return true if Lisa is enabled (and the session was created)
     */
    public static boolean isLisaOn(final HttpServletRequest req) {
        // Not a pure query: the lookup may create the integrator and store it in the session.
        return getServletIntegrator(req) != null;
    }

    /**
     * Reads the lisa.sessionId header; any Throwable raised while reading it is swallowed and null
     * is returned.
     */
    public static String getSessionIDFromLisa(final HttpServletRequest req) {
        try {
            final String v = req.getHeader(SESSION_HTTP_HEADER_KEY);
            cat.info("called getSessionIDFromLisa() and got " + (v!=null?v:"null"));
            return v;
        }catch (final Throwable tw) {
            return null;
        }
    }
    
    public static ServletIntegrator getServletIntegrator(final HttpServletRequest req) {
        // getSession() with no argument creates a session when none exists, so a call always has
        // one to read from.
        final HttpSession s = req.getSession();
        // An existing instance is returned as is; the request's directives are only read when the
        // session has none.
        ServletIntegrator si = (ServletIntegrator)s.getValue(LISAINT_KEY);
        if (si != null) return si;
        final String params = getLisaParams(req);
        if (params == null) { return null; }
        // Sweet... we got one... let's start a lisa integration if we can...
        si = new ServletIntegrator(params);
        s.putValue(LISAINT_KEY, si);
        // store the session id away so we can get it out later
        si.setSessionId(s.getId());
        return si;
    }

    /**
     * Create/Disallow creating via 'new ServletIntegrator()'
     */
    private ServletIntegrator() {
    }
    
    /**
     * Create a new ServletIntegrator with params
     */
    protected ServletIntegrator(String params) {
        // Each new instance turns on the inherited content, trace and debug settings.
        setLogCompContent(true);
        setLogTrace(true);
        setDebug(true);
    }

    /**
     * Stored under SESSIONID_KEY, the same key ServerSideFilter uses on its JavaIntegrator.
     */
    public String getSessionId() {
        return getAttribute(SESSIONID_KEY);
    }

    public void setSessionId(String sid) {
        putAttribute(SESSIONID_KEY, sid);
    }

    /**
     * Output the bytes needed for a simple receipt to the passed OutputStream.
     */
    public void report(OutputStream sos) {
        // Autoflush writer; report(Writer) flushes its own wrapper as well.
        PrintWriter pw = new PrintWriter(sos, true);
        report(pw);
    }


	public void report(Writer w) {
		// The open transaction is finished before toXML runs.
		if(getCurTrans() != null) {
			getCurTrans().finished();
    	}

		try {
			String xml =
					toXML();
			// Uses the platform default charset.
			byte[] bs = xml.getBytes();
			// The Base64 alphabet has no '-' or '>', so the payload cannot end the HTML comment
			// early.
			String s = new String(Base64.encodeBase64(bs));
		
			PrintWriter pw = new PrintWriter(w);
			pw.print("<!-- <");
			pw.print(LISAINTTAG);
			pw.print(">");
			pw.print(s);
			pw.print("</");
			pw.print(LISAINTTAG);
			pw.println("> -->");
			pw.flush();
		} catch(Exception ex) {
			cat.error("Error writing: ", ex);
        }
    }


}
