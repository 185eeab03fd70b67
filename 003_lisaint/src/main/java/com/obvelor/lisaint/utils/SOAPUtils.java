package com.obvelor.lisaint.utils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

import javax.xml.soap.SOAPException;
import javax.xml.soap.SOAPMessage;

/**
 * SOAP helpers of the integration agent.
 */
public class SOAPUtils {

  private SOAPUtils() {
  }

  /**
   * Writes the whole message (envelope, and attachments if any) to a string.
   *
   * @param msg the SOAP message
   * @return the text of the message in its character set (UTF-8 unless the message names another)
   * @throws SOAPException if the message cannot be written
   */
  public static String msgToString(SOAPMessage msg) throws SOAPException {
    ByteArrayOutputStream bos = new ByteArrayOutputStream();
    try {
      msg.writeTo(bos);
      Object cs = msg.getProperty(SOAPMessage.CHARACTER_SET_ENCODING);
      return bos.toString((cs == null) ? "UTF-8" : cs.toString());
    } catch (IOException e) {
      throw new SOAPException(e);
    }
  }
}
