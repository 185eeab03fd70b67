/*
 * Instruments outgoing web service calls made while a LISA context is active on the current
 * thread. On the outbound request it adds a LISA header whose attributes carry the caller's
 * integration settings, opens a nested harness context named after the endpoint address and
 * records the request. On the inbound reply it records the response, decodes any
 * base64-and-deflate LISA payload in the header into a child component, and closes the nested
 * context in a finally block. The open in doOutboundMessage and the close in doInboundResponse or
 * handleFault are paired through per-thread harness state, so request and reply must be handled on
 * the same thread.
 */
package com.obvelor.lisaint.javaee;

import com.obvelor.lisaint.CompInfo;
import com.obvelor.lisaint.TestHarness;
import com.obvelor.lisaint.java.JavaIntegrator;
import com.obvelor.lisaint.utils.DoNotUseThisXMLUtils;
import com.obvelor.lisaint.utils.SOAPUtils;

import java.util.Collections;
import java.util.Iterator;
import java.util.Set;
import java.util.zip.DataFormatException;
import java.util.zip.Inflater;

import javax.xml.soap.Name;
import javax.xml.soap.SOAPElement;
import javax.xml.soap.SOAPEnvelope;
import javax.xml.soap.SOAPException;
import javax.xml.soap.SOAPFactory;
import javax.xml.soap.SOAPHeader;
import javax.xml.soap.SOAPHeaderElement;
import javax.xml.soap.SOAPMessage;
import javax.xml.soap.SOAPPart;
import javax.xml.ws.handler.MessageContext;
import javax.xml.ws.handler.soap.SOAPHandler;
import javax.xml.ws.handler.soap.SOAPMessageContext;

import org.apache.commons.codec.binary.Base64;
import org.apache.log4j.Logger;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
   Handler for client SOAP calls. 
   
   Paired with JaxWsHandler, it allows integration THROUGH outgoing
   web service calls. See {@link JaxWsHandler} for details.
*/

public class JaxWsClientHandler implements SOAPHandler {

	private static Logger LOGGER = Logger.getLogger(
			"com.obvelor.lisaint.wshandler.JaxWsClientHandler");
	
	private static JavaIntegrator ji;

	public JaxWsClientHandler()
	{
	}
    
	public Set getHeaders()
	{
		return Collections.EMPTY_SET;
	}

	public boolean handleMessage( 
			MessageContext messageContext )
	{
		LOGGER.debug("Handling messageContext");
      
		// Both checks gate the whole handler: without an enabled harness, or without an active
		// context on this thread, nothing is added or opened, and returning true lets the handler
		// chain continue untouched.
		if (!TestHarness.isEnabled())
		{
			LOGGER.debug("We are not test enabled, so just proceed normally");
			return true;
		}

		if (!TestHarness.isActive())
		{
			LOGGER.debug("We are test enabled but there is no LISA context, so just proceed normally");
			return true;
		}

      SOAPMessageContext smc = (SOAPMessageContext)messageContext;
      
      // The JAX-WS runtime sets this property on each message; true is the request leaving this
      // client, false is the reply coming back.
      boolean isOutBound = ((Boolean)smc.get(
         MessageContext.MESSAGE_OUTBOUND_PROPERTY)).booleanValue();

      if (isOutBound)
      {
		   doOutboundMessage(smc);
      }
      else
      {
   		doInboundResponse(smc);
      }
      // Returns true on every path that completes: errors either propagate as RuntimeException or
      // are logged, and the handler never stops the chain by itself.
      return true;
	}
   
   private void doOutboundMessage(SOAPMessageContext smc)
   {
      try
      {
         LOGGER.debug("Setting outbound WS headers to our current integration settings");

         SOAPMessage msg = smc.getMessage();
         SOAPPart part = msg.getSOAPPart();
         SOAPEnvelope se = part.getEnvelope();
         SOAPHeader header = se.getHeader();
         // A message may have no Header element, so one is created before the LISA entry is
         // appended.
         if (header == null)
         {
            header = se.addHeader();
         }
		   
         // Create the LISA header element carrying our integration directives
         Name name = se.createName("LISAINT2", "LISA",
         	"http://www.obvelor.com/lisa/lisaint");
         // The namespaced LISAINT2 entry is only a wrapper; the unqualified LISAINT2 child inside
         // it holds the settings as attributes, which is the shape JaxWsHandler.doRequest looks
         // for on the receiving side.
         SOAPHeaderElement headerElement =
            header.addHeaderElement(name);
         SOAPElement lisaElem = SOAPFactory.newInstance().createElement(
         	"LISAINT2");
         // Booleans are written as "true" or "false", which the receiving side reads back with
         // getBooleanAttribute.
         lisaElem.addAttribute(se.createName("forceGC"), String.valueOf(TestHarness.getForceGC()));
         lisaElem.addAttribute(se.createName("failOnLoggedException"), String.valueOf(TestHarness.getFailOnLoggedException()));
         lisaElem.addAttribute(se.createName("parentLoggerName"), TestHarness.getParentLoggerName());
         lisaElem.addAttribute(se.createName("parentLoggerLevel"), TestHarness.getIntegrationLogLevel());
         headerElement.addChildElement(lisaElem);
         
         LOGGER.debug("Added outbound SOAP headers");
         
         // Open a sub-harness to track outbound SOAP
         String transName = (String)smc.get("javax.xml.ws.service.endpoint.address");
         // The endpoint address names the nested context, so each remote service appears as its
         // own sub-transaction; this context stays open until the reply or a fault closes it.
         TestHarness.openOnCurrentThread(transName);

         // The request is serialized after the header was added, so the recorded text includes the
         // LISA entry.
         TestHarness.getCompInfoForCurrentThread().setRequest(SOAPUtils.msgToString(msg));
         TestHarness.getCompInfoForCurrentThread().setType("ws-out");

         return;
      }
      catch(SOAPException e)
      {
         LOGGER.error("Error setting outbound SOAP headers", e);
         // handleMessage cannot throw checked exceptions, so wrapping in RuntimeException is what
         // aborts the call.
         throw new RuntimeException(e);
      }   
   }
	
	public void close( MessageContext response )
	{
      if (LOGGER.isDebugEnabled())
      {
		   LOGGER.debug("close()");
      }
	}
   
	private void doInboundResponse(MessageContext response) 
   {
		if (TestHarness.isActive())
      {
         LOGGER.debug("LISA CLIENT WS : Handling response; looking for LISA integration headers in response");
         SOAPMessageContext smc = (SOAPMessageContext) response;
         try
         {

      		SOAPMessage msg = smc.getMessage();
            // The raw reply is stored on the nested context first, so it is recorded even when no
            // LISA header is present or decoding fails later.
            TestHarness.getCompInfoForCurrentThread().setResponse(SOAPUtils.msgToString(msg));

            if (LOGGER.isDebugEnabled())
            {
               LOGGER.debug("Looking for integrated response; will create child transaction if there is one");
            }
            
            SOAPPart part = msg.getSOAPPart();
            SOAPEnvelope envelope = part.getEnvelope();
            if (envelope == null)
            {
               LOGGER.warn("No SOAP envelope in response????");
               return;
            }

            SOAPHeader header = envelope.getHeader();
            if (header == null)
            {
               LOGGER.debug("No SOAP header found....");
            }
            else
            {
               //Iterate through SOAP header to find a valid LISAInt tag
               Name lisaInt = envelope
                  .createName("LISAINT2", 
                  "LISA", "http://www.obvelor.com/lisa/lisaint");
               // Only the first matching LISAINT2 entry is used; any further ones are ignored.
               Iterator iter = header.getChildElements(lisaInt);
               if (iter.hasNext())
               {
                    try
                    {
                   //Get the encoded XML from inside the LISAINT tag
                  SOAPHeaderElement elem = (SOAPHeaderElement) iter.next();
                  Iterator i2 = elem.getChildElements();
                  // Expects the header entry's first child to be an element whose first child is
                  // the encoded text; any other shape throws inside the inner try and is only
                  // logged.
                  Element encodedLisaElem = (Element) i2.next();
                  Node node = encodedLisaElem.getFirstChild();
                  String encodedXML = node.getNodeValue();
                  // An empty payload counts as malformed; the exception goes to the inner catch
                  // below, which logs it with the whole message instead of failing the call.
                  if (encodedXML == null || encodedXML.equals(""))
                  {
                     IllegalStateException ise =
                        new IllegalStateException("Found a LISAINT tag in the soap response but it was empty or malformed!!");
                     LOGGER.error(ise.getMessage(), ise);
                     throw ise;
                  }

                  //Decode it
                   String decodedXML = getXMLFromLisaInt2Encoded(encodedXML);
                   if (LOGGER.isDebugEnabled())
                      LOGGER.debug("Decoded XML:"+decodedXML);

                   //open it
                   Document doc = 
                     DoNotUseThisXMLUtils.openXMLDocFromStrBuffer(decodedXML);

                   if (LOGGER.isDebugEnabled())
                     LOGGER.debug("Decoded XML as document:"+DoNotUseThisXMLUtils.docToFormattedXML(doc));

                   //Handle it
                  Element transaction = DoNotUseThisXMLUtils.findChildElement(doc.getDocumentElement(), "Transaction");

                  // The payload may wrap TransInfo in a Transaction element or carry it directly
                  // under the root; when neither is found the root itself is read.
                  Element transInfo = DoNotUseThisXMLUtils.findChildElement((transaction != null)? transaction : doc.getDocumentElement(), "TransInfo");

                  CompInfo compInfo = TestHarness.getCompInfoForCurrentThread();

                  // The remote side's data becomes a ws-in child of the nested context opened for
                  // this call, and is marked finished right after it is read.
                  CompInfo child = compInfo.newChildComp("subtransaction");
                        child.setType("ws-in");
                  child.readXML( (transInfo != null)? transInfo : doc.getDocumentElement() );
                  child.finished();
                          
                  if (LOGGER.isDebugEnabled())
                  {
                     LOGGER.debug("Child transaction " + child);
                  }
                    }
                    catch(Exception e)
                    {
                        // Decoding problems are logged and swallowed, so a bad LISA header never
                        // fails the business call; only errors outside this block reach the outer
                        // catch.
                        LOGGER.error("Error decoding LISAINT headers in response message:" + SOAPUtils.msgToString(msg), e);
                     }
               }
               else
               {
                  LOGGER.debug("No LISAINT tag in response. Oh well");
               }
            }
         }
         catch(Exception e)
         {
            LOGGER.error("Failed to process SOAP response from external web service", e);
            // Errors reading the reply envelope itself abort the call as a RuntimeException.
            throw new RuntimeException(e); 
         }
         finally
         {
            // Closing in finally ends the nested context opened in doOutboundMessage whatever
            // happened above, including the early return for a missing envelope.
            TestHarness.closeOnCurrentThread();
         }
      }
   }

   /**
    * Reverses the sender's encoding: base64 text to deflate-compressed bytes, then inflated back
    * into XML text.
    */
   private static String getXMLFromLisaInt2Encoded(String string) throws Exception
   {
      //The payload is base64-encoded, deflated XML.

      //Decode the base64
      byte[] compressedXMLBytes = Base64.decodeBase64(string.getBytes());
         
      //Expand to get the original xml
      Inflater inflater = new Inflater();
      StringBuffer xml = new StringBuffer();
      try
      {
      inflater.setInput(compressedXMLBytes);
      while (!inflater.finished())
      {
         // Each pass allocates an output buffer one hundred times the compressed size, so a
         // 40-byte payload gets a 4000-byte buffer; passes repeat and append until the inflater
         // reports the end of the stream.
         byte[] xmlBytes = new byte[compressedXMLBytes.length * 100];
         int finalLen = inflater.inflate(xmlBytes);
         // A pass that produces nothing while the inflater wants more input or a preset dictionary
         // can never progress, so it is reported as truncated data instead of looping forever.
         if (finalLen == 0 && (inflater.needsInput() || inflater.needsDictionary()))
         {
            throw new DataFormatException("Incomplete compressed payload");
         }
         // Bytes are turned into text with the platform default charset.
         String str = new String(xmlBytes, 0, finalLen);
         xml.append(str);
      }
      }
      finally
      {
         // end() releases the inflater's native resources even when inflation throws.
         inflater.end();
      }

      //Now return the xml
      if (LOGGER.isDebugEnabled())
      {
         LOGGER.debug("Decoded " + xml.toString() + " from " + string);
      }
      return xml.toString();
   }
   
	public boolean handleFault( MessageContext messageContext )
	{
		LOGGER.warn("LISA CLIENT WS : Handling fault");
		// A fault reply never reaches doInboundResponse, so the nested context opened for the
		// outbound request is closed here instead; nothing from the fault is recorded.
		if (TestHarness.isEnabled() && TestHarness.isActive())
		{
			TestHarness.closeOnCurrentThread();
		}
		return true;
	}
}
