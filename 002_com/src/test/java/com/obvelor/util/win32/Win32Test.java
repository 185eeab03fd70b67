/*
 * Checks the performance-counter helpers that run without Windows services: CounterInfo goes
 * through its XML form and back, CounterTreeModel turns a counters document into a tree of
 * machine, categories, counters and instances, and the service-backed classes report that they are
 * off and give null. parse builds a DOM Document from a string for the first two tests.
 */
package com.obvelor.util.win32;

import static org.junit.jupiter.api.Assertions.*;

import com.obvelor.lisa.util.http.LisaNTLMAuthSequenceBase;
import com.obvelor.util.win32.wperfmon.CounterInfo;
import com.obvelor.util.win32.wperfmon.CounterTreeModel;
import com.obvelor.util.win32.wperfmon.WPerfmon;

import java.io.ByteArrayInputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.nio.charset.StandardCharsets;
import java.util.Map;

import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreePath;
import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.jupiter.api.Test;
import org.w3c.dom.Document;

class Win32Test {

    private static final String COUNTERS = "<PerformanceCounters machineName='box1'><PerformanceCategories>"
            + "<PerformanceCategory name='Memory' description='RAM'><Counters>"
            + "<Counter name='Available Bytes' description='free'/></Counters></PerformanceCategory>"
            + "<PerformanceCategory name='Processor' description='CPU'><Counters>"
            + "<Counter name='% Idle Time' description='idle'><Instances><Instance name='0'/><Instance name='_Total'/>"
            + "</Instances></Counter></Counters></PerformanceCategory>"
            + "</PerformanceCategories></PerformanceCounters>";

    private static Document parse(String xml) throws Exception {
        return DocumentBuilderFactory.newInstance().newDocumentBuilder()
                .parse(new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8)));
    }

    @Test
    void counterInfoGoesToXmlAndBack() throws Exception {
        CounterInfo ci = new CounterInfo("box1", "Processor", "_Total", "% Idle Time");
        ci.setUserName("admin");
        // The password holds < and >, so writeXML must escape it for the parse below to succeed.
        ci.setPassword("s3<cr>t");
        ci.setDomain("WORK");
        StringWriter sw = new StringWriter();
        PrintWriter pw = new PrintWriter(sw);
        ci.writeXML(pw);
        pw.flush();

        // writeXML's output is wrapped in a Step element to give the document a single root, and
        // the constructor reads from that root.
        CounterInfo back = new CounterInfo(parse("<Step>" + sw + "</Step>").getDocumentElement());
        assertEquals(ci, back);
        // The long name joins machine, category, counter and instance with colons, the instance
        // coming last.
        assertEquals("box1:Processor:% Idle Time:_Total", back.getLongName());
        assertEquals("admin", back.getUserName());
        assertEquals("s3<cr>t", back.getPassword());
        assertEquals("WORK", back.getDomain());
    }

    @Test
    void counterTreeModelShowsACountersDocument() throws Exception {
        Document doc = parse(COUNTERS);
        CounterTreeModel model = new CounterTreeModel();
        model.setCounterDocument(doc);
        DefaultMutableTreeNode root = (DefaultMutableTreeNode) model.getRoot();
        // The root is labelled with the document's machineName.
        assertEquals("box1", root.toString());
        assertEquals(2, root.getChildCount());
        DefaultMutableTreeNode memory = (DefaultMutableTreeNode) root.getChildAt(0);
        DefaultMutableTreeNode bytes = (DefaultMutableTreeNode) memory.getChildAt(0);
        DefaultMutableTreeNode idle = (DefaultMutableTreeNode) root.getChildAt(1).getChildAt(0);
        // _Total is the second instance under the % Idle Time counter.
        DefaultMutableTreeNode total = (DefaultMutableTreeNode) idle.getChildAt(1);

        assertEquals("RAM", model.getDescriptionForPath(new TreePath(memory.getPath())));
        // An instance node answers with the description of its counter.
        assertEquals("idle", model.getDescriptionForPath(new TreePath(total.getPath())));
        assertEquals("box1:Memory:Available Bytes",
                model.makeCounterInfoFrom(new TreePath(bytes.getPath())).getLongName());
        assertEquals("box1:Processor:% Idle Time:_Total",
                model.makeCounterInfoFrom(new TreePath(total.getPath())).getLongName());
        // a counter with instances and a category are no counters of their own
        assertNull(model.makeCounterInfoFrom(new TreePath(idle.getPath())));
        assertNull(model.makeCounterInfoFrom(new TreePath(memory.getPath())));

        // The map pairs each category name with its description, one entry per category.
        Map<?, ?> cats = CounterTreeModel.getPerformanceCategories(doc);
        assertEquals("CPU", cats.get("Processor"));
        assertEquals(2, cats.size());
    }

    @Test
    void windowsServicesReportThemselvesOffHere() throws Exception {
        assertFalse(WPerfmon.isAvailable());
        // With the service off, the query gives null instead of failing.
        assertNull(new WPerfmon().getCategories("box1", "admin", "pw", "WORK"));
        assertFalse(IEBrowserInfo.isIEBrowserInfoServiceAvailable());
        LisaNTLMAuthSequenceBase ntlm = new LisaNTLMAuthSequenceBase("user", "pw", "WORK");
        assertFalse(ntlm.isNativeOk());
        // Without native support, no auth header is produced.
        assertNull(ntlm.getAuthHeader(null));
    }
}
