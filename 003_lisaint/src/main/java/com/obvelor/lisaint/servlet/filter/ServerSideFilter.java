package com.obvelor.lisaint.servlet.filter;

import com.obvelor.lisaint.TestHarness;
import com.obvelor.lisaint.java.JavaIntegrator;
import com.obvelor.lisaint.servlet.ServletIntegrator;

import java.io.CharArrayWriter;
import java.io.IOException;
import java.util.Enumeration;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;

/**
 * Add to a server to enable server-side integration
 *
 */

public final class ServerSideFilter implements Filter {

    private static Logger LOGGER = Logger.getLogger(ServerSideFilter.class);
    
    public static final String LISAINT_HTTP_HDR_FORCE_GC             = "lisa.int.forceGC";
    public static final String LISAINT_HTTP_HDR_FAIL_ON_LOGGED_EXCEPTION = "lisa.int.failOnLoggedException";
    public static final String LISAINT_HTTP_HDR_LOG_LEVEL            = "lisa.int.logLevel";
    public static final String LISAINT_HTTP_HDR_LOGGER_NAME          = "lisa.int.loggerName";

    public void init(FilterConfig filterConfig) throws ServletException {
        LOGGER.info("LISA Servlet Filter is active");
    }

    /**
     * Destructs the filter
     */
    public void destroy() {
    }


    /**
     * filters this instance's delegate with pre/post processing for
     * automation.
     * 
     * @param req the servlet request for this interaction
     * @param resp the servlet response for this interaction
     * @param chain the chain of other filters
     * @throws IOException if it occurs
     * @throws ServletException if it occurs 
     */
    public void doFilter(
        ServletRequest req, ServletResponse resp, FilterChain chain)
        throws IOException, ServletException {
        if (!TestHarness.isEnabled()) {
            chain.doFilter(req, resp);
        } else {
            if (TestHarness.isActive()) {
                LOGGER.debug("detected a servlet subtransaction");
                TestHarness.openOnCurrentThread(getTransactionName(req));
                try {
                    chain.doFilter(req, resp);
                } finally {
                    TestHarness.closeOnCurrentThread();
                }
            } else {
			    if (!isLisaDriving(req)) {
			        chain.doFilter(req, resp);
			    } else {
			        CharResponseWrapper wrapper = new CharResponseWrapper((HttpServletResponse)resp);
			        boolean responseGenerated = false;
			        try {
			            chain.doFilter(req, wrapper);
			        } finally {
		                try {
			    		    if (TestHarness.isActive()) {
				                String xml = TestHarness.closeOnCurrentThread();
				                String wrapperString = wrapper.toString();
	                			final int slashBodyLoc = (wrapperString == null) ? -1 : wrapperString.indexOf("</body>");
				                if (slashBodyLoc == -1) {
				                    LOGGER.info("</body> not found in response; cannot add LISA integration...");
				                    copyWrapperToResponse(resp, wrapper);
				                    responseGenerated = true;
				                } else {
				                    injectHtmlComment(wrapperString, slashBodyLoc, xml, resp);
				                    responseGenerated = true;
				                }
			                }
			            } finally {
				        	if (!responseGenerated) {
					            LOGGER.warn("LISA could not add a pathfinder response, please contact support@vendor.example");
				        	    copyWrapperToResponse(resp, wrapper);
					        }
				        }
			        }
		        }
		    }

        }
    }

	/**
	 * copies the response wrapper to the actual output stream of this transaction.
	 * The response content is unchanged by us.
     * @param resp response to copy back to
     * @param wrapper wrapper from which to write
	 */
	private void copyWrapperToResponse(ServletResponse resp, CharResponseWrapper wrapper) throws IOException {
        if (LOGGER.isDebugEnabled()) {
            LOGGER.debug(wrapper);
        }
		resp.setContentLength(wrapper.toString().getBytes(resp.getCharacterEncoding()).length);
		resp.getWriter().write(wrapper.toString());
	}

	/**
	 * writes the html to resp, but adds a comment containing the LISA
	 * XML output into the old body content right before the end body
	 * tag, and adding a new end body tag
     * @param html html source for this servlet response transaction
     * @param slashBodyLoc character location of "</body>"
     * @param xml XML form of the captured PathFinder data
     * @param resp the response to write to
	 */
	private void injectHtmlComment(String html, int slashBodyLoc, String xml, ServletResponse resp)
	    throws IOException
	{
        LOGGER.debug("Transforming HTML response (adding LISA integration comments)");
	    CharArrayWriter caw = new CharArrayWriter();
	
	    // write up to the body tag
	    caw.write(html.substring(0,slashBodyLoc));

        // write the cdata for PathFinder
	    String compressed = TestHarness.base64EncodedLisaTag(xml);
	    caw.write("<p><!--<"+"LISAINT"+"2>");
	    caw.write(compressed);
	    caw.write("</"+"LISAINT"+"2>-->");
	    
	    caw.write("\n</body></html>");
	
	    resp.setContentLength(caw.toString().getBytes(resp.getCharacterEncoding()).length);
	    resp.getWriter().write(caw.toString());
	}

    /**
     * @param request The request we want to test to see if Lisa may be driving the test!
     * @return true if LISA is active or may be active.
     */
    private boolean isLisaDriving(ServletRequest request) {
        boolean retVal = false;

        if ((request instanceof HttpServletRequest)) {
            HttpServletRequest htr = (HttpServletRequest) request;
            if (LOGGER.isDebugEnabled()) {
                Enumeration e = htr.getHeaderNames();
                for (; e.hasMoreElements();) {
                    String name = (String) e.nextElement();
                    LOGGER.debug("HEADER: " + name + " VALUE:" + htr.getHeader(name));
                }

            }

            String lisaInt = ServletIntegrator.getLisaParams(htr);

            if (LOGGER.isDebugEnabled()) {
                LOGGER.debug("lisaInt: " + lisaInt);
            }

            if (lisaInt != null) {
                // We got LISA Instructions....
                String parentLoggerName = htr.getHeader(LISAINT_HTTP_HDR_LOGGER_NAME);
                String hdrLevel = htr.getHeader(LISAINT_HTTP_HDR_LOG_LEVEL);
                Level level = (hdrLevel == null) ? Level.INFO : Level.toLevel(hdrLevel);
                boolean forceGC = Boolean.valueOf(htr.getHeader(LISAINT_HTTP_HDR_FORCE_GC)).booleanValue();
                boolean failOnLoggedException = Boolean.valueOf(htr.getHeader(LISAINT_HTTP_HDR_FAIL_ON_LOGGED_EXCEPTION)).booleanValue();
                final String transactionName = getTransactionName(request);

                if (LOGGER.isDebugEnabled()) { LOGGER.debug("Incoming http transaction " + transactionName); }
                TestHarness.openOnCurrentThread(
                    transactionName, forceGC, failOnLoggedException, parentLoggerName, level);
                TestHarness.getCompInfoForCurrentThread().setType("http-in");
                
                JavaIntegrator ji = TestHarness.getJavaIntegratorForCurrentThread();
                ji.putAttribute(
                    ServletIntegrator.SESSIONID_KEY, htr.getSession().getId());
                LOGGER.debug("Stashed session id in the JavaIntegrator");
                retVal = true;
            }

        }
        return retVal;
    }

    /**
     * used to compute the name of this transaction.
     */
    private String getTransactionName(final ServletRequest req) {
        if (req instanceof HttpServletRequest) {
            final HttpServletRequest h = (HttpServletRequest)req;
            return h.getRequestURL().toString();
        }
        return req.toString();
    }

}
