package com.obvelor.lisa.remote.lek;

import com.obvelor.lisa.remote.transactions.TransactionFrame;
import com.obvelor.lisaint.utils.DoNotUseThisStrUtil;
import com.obvelor.lisaint.utils.DoNotUseThisXMLUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.w3c.dom.Element;

/**
 * Reads the LEK events that a frame carries. The LEK info is XML:
 * <code>&lt;LEK&gt;&lt;Event id="14" key="k" value="v" msg="m" next="n"/&gt;...&lt;/LEK&gt;</code>,
 * every attribute but id optional.
 */
public class LEKEncoder {

  private static final String EVENT = "Event";

  private LEKEncoder() {
  }

  /**
   * @param frame the frame
   * @return its events in order; empty if it has no LEK info
   * @throws IllegalArgumentException if the LEK info is not such XML
   */
  public static List<LEKEvent> decode(TransactionFrame frame) {
    List<LEKEvent> events = new ArrayList<LEKEvent>();
    if (DoNotUseThisStrUtil.isEmpty(frame.getLekInfo())) {
      return events;
    }
    try {
      Element lek = DoNotUseThisXMLUtils.openXMLDocFromStrBuffer(frame.getLekInfo()).getDocumentElement();
      for (Iterator i = DoNotUseThisXMLUtils.getChildNodeList(lek, EVENT).iterator(); i.hasNext();) {
        Element e = (Element) i.next();
        events.add(new LEKEvent(Integer.parseInt(e.getAttribute("id").trim()), attr(e, "key"),
            attr(e, "value"), attr(e, "msg"), attr(e, "next")));
      }
    } catch (Exception e) {
      throw new IllegalArgumentException("Unreadable LEK info of frame " + frame.getFrameId(), e);
    }
    return events;
  }

  private static String attr(Element e, String name) {
    return e.hasAttribute(name) ? e.getAttribute(name) : null;
  }
}
