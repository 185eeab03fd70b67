package com.obvelor.lisaint;

import com.obvelor.lisaint.utils.DoNotUseThisStrUtil;
import com.obvelor.lisaint.utils.DoNotUseThisXMLUtils;

import java.io.PrintWriter;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * The TransInfo is the transaction node of an Integrator.
 * There are a few important data items in a TransInfo node:
 * 
 * <ul>
 *   <li>the TransID, which is set by the caller.</li>
 *   <li>the build status.</li>
 *   <li>the "children", the child components of the transaction.</li>
 *   <li>the Integrator to use for the transaction.</li>
 *   <li>the flags to fail or end the test and the node to execute next.</li>
 * </ul>
 * 
 */
public class TransInfo extends CompInfo {


    private String forcedNode;
    private boolean failTest;
    private String failTestMsg;
    private boolean endTest;
    private String endTestMsg;
    private Integrator integrator;
    private List childIntegrators;

    /**
     * Shared by all instances and returned when there are no child integrators, so callers must
     * not add to the list they get back.
     */
    private static final List emptyList = new LinkedList();

    public static final String TRANSINFO = "TransInfo";
    private static final String FORCENODE = "forcedNode";
    private static final String FAIL = "failTest";
    private static final String FAILMSG = "failTestMsg";
    private static final String END = "endTest";
    private static final String ENDMSG = "endTestMsg";
    private static final String CHILD = "Child";

    public TransInfo() {
    }


    /**
     * Constructor for the class.
     * @param integrator the integrator to use for the transaction
     * @param transID the transaction id
     */
    public TransInfo(Integrator integrator, String transID) {
        // The transaction ID is kept as the component name; getTransID and setTransID read and
        // write that name.
        super(transID);
        setName(transID);
        
        this.failTest = false;
        this.failTestMsg = null;
        this.endTest = false;
        this.endTestMsg = null;
        this.integrator = integrator;
    }

    public String getTransID() {
        return getName();
    }

    public void setTransID(String transID) {
        setName(transID);
    }

    /**
     * Get the integrator used for the transaction
     * @return Integrator
     */
    public Integrator getIntegrator() {
        return integrator;
    }

    public void setIntegrator(Integrator integrator) {
        this.integrator = integrator;
    }


    /**
     * Sets the node to execute next in the current test path.
     * @param forcedNode   The value of the node to execute next.
     */
    public void setNextNode(String forcedNode) {
        this.forcedNode = forcedNode;
    }

    /**
     * See doc for setNextNode.  The value is written to the XML representation.
     * @param forcedNode   The value of the node to execute next.
     */
    public void setForcedNode(String forcedNode) {
        this.forcedNode = forcedNode;
    }

    public String getForcedNode() {
        return forcedNode;
    }


    /**
     * Returns the child integrators, or an empty list if there are none.
     *
     */
    public List getChildIntegrators() {
        if (childIntegrators == null)
            return emptyList;
        return childIntegrators;
    }


    /**
     * Fails the test. Only the first failTest message is kept.
     *
     * @param failTestMsg The reason to fail a specific test.
     */
    public void failTest(String failTestMsg) {
        // Every call sets the flag and passes its own message to setBuildStatus, but failTestMsg
        // keeps only the first. failTest("a") then failTest("b") keeps "a", while the build status
        // receives "b".
        this.failTest = true;
        if (this.failTestMsg == null)
            this.failTestMsg = failTestMsg;
        setBuildStatus("F", failTestMsg);
    }

    public String getFailTestMsg() {
        return failTestMsg;
    }

    public void setFailTestMsg(String failTestMsg) {
        this.failTestMsg = failTestMsg;
    }

    /**
     * Returns true if the test was failed by a call to failTest
     */
    public boolean isTestFailed() {
        return failTest;
    }

    public boolean isFailTest() {
        return failTest;
    }

    public void setFailTest(boolean failTest) {
        this.failTest = failTest;
    }

    /**
     * Ends the test. Only the first endTest message is kept.
     *
     * @param endTestMsg The reason to end a specific test.
     */
    public void endTest(String endTestMsg) {
        this.endTest = true;
        // Only the first message is kept; unlike failTest, this does not touch the build status.
        if (this.endTestMsg == null)
            this.endTestMsg = endTestMsg;
    }

    public void setEndTest(boolean endTest) {
        this.endTest = endTest;
    }

    public boolean isEndTest() {
        return endTest;
    }

    public String getEndTestMsg() {
        return endTestMsg;
    }

    public void setEndTestMsg(String endTestMsg) {
        this.endTestMsg = endTestMsg;
    }

    public boolean isTestEnding() {
        // Either flag ends the test; failing does not set endTest.
        return ( endTest || failTest );
    }

    /**
     * Each assert method acts only when expr is false.
     */
    public void assertGotoNode(boolean expr, String execThisNode) {
        if (!expr)
            setNextNode(execThisNode);
    }

    public void assertFailTest(boolean expr, String failMsg) {
        if (!expr)
            failTest(failMsg);
    }

    public void assertEndTest(boolean expr, String endMsg) {
        if (!expr)
            endTest(endMsg);
    }

    /**
     * Invoke the method call 'getLisaIntegrator' on an otherwise unknown
     * child object and add its encoded LISA Integration information to the
     * child integrators of the current transaction.
     * 
     * @param obj the object to take the integration information from
     * @return whether there was a getLisaIntegrator method that could be invoked
     */
    public boolean addChildIntegrationObject(Object obj){
        String getIntegratorStr=null;

        try {
            Method m = null;
            // Any Throwable, including a missing method or a non-String result, makes this return
            // false with the list unchanged.
            m=obj.getClass().getMethod("getLisaIntegrator");
            getIntegratorStr = (String)m.invoke(obj);
            getIntegratorStr=DoNotUseThisStrUtil.encodeString(getIntegratorStr);
        } catch (Throwable t) {
            return false;
        }
        if ( childIntegrators == null)
            childIntegrators = new ArrayList(4);

        childIntegrators.add(getIntegratorStr);

        return true;
    }


    public String toString() {
        return "TransInfo for " + getName() +
                " Build status is " +  getBuildStatus()  +
                " has " + getChildren().size() + " child components.";
    }

    public void readXML(org.w3c.dom.Element e) {
        Element ti = DoNotUseThisXMLUtils.findChildElement(e, TRANSINFO);
        this.forcedNode = DoNotUseThisXMLUtils.findChildGetItsText(ti, FORCENODE);
        String s = DoNotUseThisXMLUtils.findChildGetItsText(ti, FAIL);
        // Boolean.valueOf gives false for null or any text other than "true" (ignoring case), so a
        // missing element reads as false.
        this.failTest = Boolean.valueOf(s).booleanValue();
        this.failTestMsg = DoNotUseThisXMLUtils.findChildGetItsText(ti, FAILMSG);
        s = DoNotUseThisXMLUtils.findChildGetItsText(ti, END);
        this.endTest = Boolean.valueOf(s).booleanValue();
        this.endTestMsg = DoNotUseThisXMLUtils.findChildGetItsText(ti, ENDMSG);
        // The parent reads from the TransInfo element, not from e.
        super.readXML(ti);

        List chlist = DoNotUseThisXMLUtils.getChildNodeList(ti, CHILD);
        if (chlist.size() > 0 )
            childIntegrators = new ArrayList(chlist.size());
        // A child that fails to decode or parse is reported and skipped; the remaining children
        // are still read.
        for (Iterator i = chlist.iterator(); i.hasNext(); ) {
            Element ch = (Element) i.next();
            try {
                String xml = DoNotUseThisXMLUtils.getChildText(ch);
                xml = DoNotUseThisStrUtil.decodeString(xml);
                Document chDoc = DoNotUseThisXMLUtils.openXMLDocFromStrBuffer(xml);
                Integrator chi = Integrator.fromXML(chDoc.getDocumentElement());
                childIntegrators.add(chi);
            } catch (Exception ex) {
                System.out.println("LISA Integration child read error: " + ex.getMessage());
            }
        }
    }

    public void writeXML(PrintWriter pw) {
        
        // Calls finished() before writing, so serialising changes the transaction as well as
        // reading it.
        finished();

        DoNotUseThisXMLUtils.streamOpenTag(pw, TRANSINFO);

        // Fields are written in the order readXML looks them up; both messages go through
        // safeString.
        DoNotUseThisXMLUtils.streamTagAndChild(pw, FORCENODE, forcedNode);
        DoNotUseThisXMLUtils.streamTagAndChild(pw, FAIL, String.valueOf(failTest));
        DoNotUseThisXMLUtils.streamTagAndChild(pw, FAILMSG, DoNotUseThisStrUtil.safeString(failTestMsg));
        DoNotUseThisXMLUtils.streamTagAndChild(pw, END, String.valueOf(endTest));
        DoNotUseThisXMLUtils.streamTagAndChild(pw, ENDMSG, DoNotUseThisStrUtil.safeString(endTestMsg));

        super.writeXML(pw);
        if (childIntegrators != null) {
            for (int i = 0; i < childIntegrators.size(); ++i) {
                String xml = (String) childIntegrators.get(i);
                DoNotUseThisXMLUtils.streamOpenTag(pw, CHILD);
                    // Each child string is written as is, in the encoded form it was given when
                    // added.
                    pw.print(xml);
                DoNotUseThisXMLUtils.streamCloseTag(pw, CHILD);
            }
        }

        DoNotUseThisXMLUtils.streamCloseTag(pw, TRANSINFO);

    }

}
