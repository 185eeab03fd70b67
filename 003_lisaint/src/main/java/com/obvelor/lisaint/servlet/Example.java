/*
 * Servlet that renders a hello-world page and, when LISA integration is on for the session, uses
 * the action request parameter to run one operation on a transaction before closing the page.
 * Integration is detected through ServletIntegrator.isLisaOn, which creates an integrator in the
 * session the first time a request carries lisa.int as a parameter or as a LISAJPLInfo header. The
 * transaction started at the top of doGet is the one each action changes. The integrator's report,
 * written after the closing html tag, finishes that transaction and appends it as an encoded
 * comment.
 */
package com.obvelor.lisaint.servlet;

import com.obvelor.lisaint.CompInfo;
import com.obvelor.lisaint.TransInfo;

import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.ServletOutputStream;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * This is an example of using ServletIntegrator
 *
 */
public class Example extends HttpServlet {

    /**
     * Name of the request parameter that selects the action; its value is matched against the
     * constants below without regard to case.
     */
    private static final String ACTION_CMD = "action";
    private static final String ACTION_FAIL = "fail";
    private static final String ACTION_SETPROP = "prop";
    private static final String ACTION_ASSERTFAIL = "assert";
    private static final String ACTION_SUBCOMP_GOOD = "sub-good";
    private static final String ACTION_SUBCOMP_BAD = "sub-bad";
	private static final String ACTION_SETNEXTNODE = "nextNode";
    /**
     * Same text as ACTION_SETNEXTNODE but read as a second parameter carrying the node name, e.g.
     * servlet?action=nextNode&nextNode=foo passes "foo" to setNextNode.
     */
    private static final String NEXTNODE = "nextNode";
    private static final String SERVLET = "servlet?";
    /**
     * Link menu printed on every response; each link is "servlet?" plus one query, so the first
     * becomes servlet?lisa.int=on, which getLisaParams accepts as a URL parameter.
     */
    private static final String CONTENT =
			"<h2>To turn Lisa on, click <a href=" + SERVLET + ServletIntegrator.LISAINTEGRATION_URL_ON + "=on>here</a></h2><br>" +
			"<h2>To fail the transaction, click <a href=" + SERVLET + ACTION_CMD + "=" + ACTION_FAIL + ">here</a></h2><br>" +
			"<h2>To set a property, click <a href=" + SERVLET + ACTION_CMD + "=" + ACTION_SETPROP + ">here</a></h2><br>" +
			"<h2>To make a sub-component, click <a href=" + SERVLET + ACTION_CMD + "=" + ACTION_SUBCOMP_GOOD + ">here</a></h2><br>" +
			"<h2>To fail a sub-component, click <a href=" + SERVLET + ACTION_CMD + "=" + ACTION_SUBCOMP_BAD + ">here</a></h2><br>" +
			"<h2>To force a next component, click <a href=" + SERVLET + ACTION_CMD + "=" + ACTION_SETNEXTNODE + ">here</a></h2><br>" +
            "<h2>To fail an assertion, click <a href=" + SERVLET + ACTION_CMD + "=" + ACTION_ASSERTFAIL + ">here</a></h2><br>"
			; 

    /**
     * si and ti stay null when integration is off; each branch that uses ti runs only after
     * isLisaOn is true again, which holds because the first check stored the integrator in the
     * session.
     */
    public void doGet(HttpServletRequest request, HttpServletResponse response)
    throws IOException, ServletException {
        ServletIntegrator si = null;	
        TransInfo ti = null;

        // The first call can create the integrator and store it in the session, so the later
        // isLisaOn checks in this request return the same answer.
        if(ServletIntegrator.isLisaOn(request)) { // add integration if desired
            si = ServletIntegrator.getServletIntegrator(request);
            ti = si.startTransaction("Hello World");
        }

        response.setContentType("text/html");
        ServletOutputStream out = response.getOutputStream();
        out.println("<html>");
        out.println("<head>");
        out.println("<title>Hello, world</title>");
        out.println("</head>");
        out.println("<body bgcolor=\"white\">");
        out.println("Hello, world");

        // From here on down its the purpleLisa stuff....if Lisa on

		String action = request.getParameter(Example.ACTION_CMD);
        out.println("<h1>");
		if(!ServletIntegrator.isLisaOn(request)) {
			out.println("Lisa is not on, put "+ServletIntegrator.LISAINTEGRATION_URL_ON+"=on to do so");
		} else if(action == null || action.length()==0) {
			out.println("No action specified: need "+ACTION_CMD+"=[cmd]");
		} else if(action.equalsIgnoreCase(ACTION_FAIL)) {
			out.println("Set page build to fail.");
			// "F" marks the failed status here and "S" the successful one in the sub-component
			// branch below.
			ti.setBuildStatus("F", "you said to fail...");
		} else if(action.equalsIgnoreCase(ACTION_SETPROP)) {
			out.println("Set property LISA-KEY=LISA-PROP.");
			ti.setLISAProp("LISA-KEY", "LISA-PROP");
		} else if(action.equalsIgnoreCase(ACTION_ASSERTFAIL)) {
			out.println("Assert then fail test.");
			ti.assertFailTest(false, "ASSERT FAILED");
		} else if(action.equalsIgnoreCase(ACTION_SUBCOMP_GOOD)) {
			out.println("Built a sub-component, and set it to succeed.");
			// The child component is created under the current transaction, given its status and
			// finished before the page ends.
			CompInfo ci = ti.newChildComp("SUBCOMP");
			ci.setBuildStatus("S", "");
			ci.finished(); // Note, always call this
		} else if(action.equalsIgnoreCase(ACTION_SUBCOMP_BAD)) {
			out.println("Built a sub-component, and set it to fail.");
			CompInfo ci = ti.newChildComp("SUBCOMP");
			ci.setBuildStatus("F", "");
			ci.finished(); // Note, always call this
		} else if(action.equalsIgnoreCase(ACTION_SETNEXTNODE)) {
			// A missing or empty nextNode parameter prints a hint instead of calling setNextNode.
			String nn = request.getParameter(NEXTNODE);
			if(nn == null || nn.length()==0) {
				out.println("Need a " + NEXTNODE+"=<whatever>");
			} else {
				ti.setNextNode(nn);
			}
		} else {
			out.println("Unknown action: " + ACTION_FAIL + " " + ACTION_SETPROP + " " + ACTION_SUBCOMP_BAD + " " + ACTION_SUBCOMP_GOOD);
		}
        out.println("</h1>");

        out.println(CONTENT);

        out.println("</body>");
        out.println("</html>");

        // Runs after </html>, so the encoded report comment follows the document; report also
        // finishes the current transaction.
        if(ServletIntegrator.isLisaOn(request)) si.report(out);
    }
}
