/*
 * Server-side half of SOAP integration. An incoming request carrying a LISA header has its
 * settings read from that header and opens a harness context on the current thread, named after
 * the body's first element and holding the request text. When the reply or fault goes out on the
 * same thread, the response is recorded, the context is closed, and the integration data it
 * returns is base64-encoded into a LISA header on the outgoing message. Requests without the
 * header pass through untouched; apart from an unreadable request, which throws, each path returns
 * true so the handler never halts the chain.
 */
package com.obvelor.lisaint.javaee;

import com.obvelor.lisaint.TestHarness;
import com.obvelor.lisaint.utils.DoNotUseThisStrUtil;
import com.obvelor.lisaint.utils.DoNotUseThisXMLUtils;
import com.obvelor.lisaint.utils.SOAPUtils;

import java.util.Collections;
import java.util.Iterator;
import java.util.Set;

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

import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
   This is our "universal" handler for SOAP integrations in
   app servers. It exposes integration THROUGH incoming web
   service traffic: a LISA header on an incoming request opens
   a LISA context, and the integration data is added to the
   outgoing response as a LISA header.
   
   This lets developers introduce integration just through
   service headers.
*/

public class JaxWsHandler implements SOAPHandler {

	private static Logger LOGGER = Logger.getLogger(
			"com.obvelor.lisaint.wshandler.JaxWsHandler");
   
	public Set getHeaders()
	{
		return Collections.EMPTY_SET;
	}

	public boolean handleMessage( 
			MessageContext messageContext )
	{
		LOGGER.debug("Handling messageContext");
      
      // Stored on every call, before the enabled check, so TestHarness holds the latest message
      // context even when integration is off.
      TestHarness.setJaxWsMessageContext(messageContext);
      
		if (!TestHarness.isEnabled())
		{
			LOGGER.debug("We are not test enabled, so just proceed normally");
			return true;
		}

      SOAPMessageContext smc = (SOAPMessageContext)messageContext;
      
      boolean isOutBound = ((Boolean)smc.get(
         MessageContext.MESSAGE_OUTBOUND_PROPERTY)).booleanValue();
      // Outbound here is the reply leaving the service, the mirror image of JaxWsClientHandler,
      // where outbound is the request.
      if (isOutBound)
      {
  			return doResponse(smc);
      }
      else
      {   
   		return doRequest(smc);
      }
	}

	private boolean doResponse(SOAPMessageContext response) 
   {
		// No context is open when the request had no usable LISA header, so such replies go out
		// unchanged.
		if (TestHarness.isActive())
      {
         try
         {
            // The response has to be recorded before closeOnCurrentThread, which ends the context
            // and returns its integration data as a string.
            TestHarness.getCompInfoForCurrentThread().setResponse(SOAPUtils.msgToString(response.getMessage()));

   			String lisaInt = TestHarness.closeOnCurrentThread();

			   SOAPMessage msg = response.getMessage();
			   SOAPPart part = msg.getSOAPPart();

			   // Get the SOAP Envelope
			   SOAPEnvelope envelope = part.getEnvelope();

            // Get the SOAP Header
            SOAPHeader header = envelope.getHeader();
            // Replies without a Header element get one so the LISA entry has a place to go.
            if (header == null)
            {
               header = envelope.addHeader();
            }
            
            //Add a new block with the integration directives
            SOAPElement headerElement = 
               header.addChildElement("LISAINT2", 
               "LISA", "http://www.obvelor.com/lisa/lisaint");
            SOAPFactory factory = SOAPFactory.newInstance();
            SOAPElement lisaElem = factory.createElement(
            	"LISAINT2");
            // The closed context's data goes in as base64 text inside an unqualified LISAINT2
            // element under the namespaced wrapper; JaxWsClientHandler reads exactly this
            // element's first child node.
            String base64Encoded = TestHarness.base64EncodedLisaTag(lisaInt);
            lisaElem.addTextNode(base64Encoded);
            headerElement.addChildElement(lisaElem);

            LOGGER.debug("LISA WS : Added LISA element to response");
         }
         catch(SOAPException e)
         {
            // A failure here is only logged: the context is already closed and the reply is still
            // sent, just without integration data.
            LOGGER.error("Could not add LISA integrator property to message", e);
         }
      }	

		return true;
	}
	
	public void close( MessageContext response )
	{
      if (LOGGER.isDebugEnabled())
      {
		   LOGGER.debug("close()");
      }
	}

	private boolean doRequest(SOAPMessageContext request) 
   {
		LOGGER.debug("LISA WS : Handling request");

		if (TestHarness.isEnabled())
		{
         String op;

         try
         {
            // The first element child of the body names the context, normally the operation
            // element; a body with no element child yields null.
            op = firstElementName(request.getMessage().getSOAPBody());
            
            //Get the XML directives from the LISAInt tag
            SOAPEnvelope env = request.getMessage().getSOAPPart().getEnvelope();
            SOAPHeader header = env.getHeader();
            if (header != null)
            {
                Name lisaInt = env
                   .createName("LISAINT2", 
                   "LISA", "http://www.obvelor.com/lisa/lisaint");
                Iterator iter = header.getChildElements(lisaInt);
                if (iter.hasNext())
                {                                      
                   SOAPHeaderElement elem = (SOAPHeaderElement) iter
                      .next();

                   // The settings sit as attributes on an inner LISAINT2 element, as written by
                   // JaxWsClientHandler.doOutboundMessage.
                   Element lisaDirectives = DoNotUseThisXMLUtils.findChildElement(elem, "LISAINT2");
                   
                   if (lisaDirectives != null)
                   {
                      // Missing attributes default to forceGC false and failOnLoggedException
                      // true.
                      boolean forceGC = DoNotUseThisXMLUtils.getBooleanAttribute(lisaDirectives, "forceGC", false);
                      boolean failOnLoggedException = DoNotUseThisXMLUtils.getBooleanAttribute(lisaDirectives, "failOnLoggedException", true);
                      String parentLoggerName = DoNotUseThisStrUtil.safeString(DoNotUseThisXMLUtils.getAttributeOrChildText(lisaDirectives, "parentLoggerName"));
                      // log4j's Level.toLevel(String) falls back to DEBUG for a level name it does
                      // not recognise.
                      Level parentLogLevel = Level.toLevel(DoNotUseThisStrUtil.safeString(DoNotUseThisXMLUtils.getAttributeOrChildText(lisaDirectives, "parentLoggerLevel")));
                      
                      if (LOGGER.isDebugEnabled())
                      {
                         LOGGER.debug("Found a LISAInt header. ForceGC:"+forceGC+" failOnLoggedException:"+failOnLoggedException+" parentLoggerName: "+parentLoggerName+" parentLogLevel: "+parentLogLevel);
                      }                      
                      
                      // Only a decodable header opens a context, and doResponse later finds
                      // isActive true and closes it; a header without directives leaves the
                      // request untracked.
                      TestHarness.openOnCurrentThread(op, forceGC, failOnLoggedException, parentLoggerName, parentLogLevel);
                      TestHarness.getCompInfoForCurrentThread().setType("ws-in");
                      TestHarness.getCompInfoForCurrentThread().setRequest(SOAPUtils.msgToString(request.getMessage()));
                      
                      LOGGER.debug("Opened a LISA context for incoming SOAP message");
                   }
                   else
                   {
                      LOGGER.warn("Found a LISA header in the SOAP request but could not decode LISAINT directives; please contact support@vendor.example");
                   }
                }
                else
                {
                   LOGGER.debug("Didn't see any LISA integration headers in the SOAP");
                }
            }
            else
            {
               LOGGER.debug("No header, nothing to do...");
            }

            return true;
         }
         catch(SOAPException e)
         {
            // Reading the body or envelope throws SOAPException when the message cannot be parsed;
            // the request is then rejected as a RuntimeException.
            throw new RuntimeException("No SOAP body in message??", e);
         }
      }
      return true;
	}

	private static String firstElementName(Node parent)
	{
		// Skips text, comment and other non-element nodes between the body tag and the operation
		// element.
		for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling())
		{
			if (n.getNodeType() == Node.ELEMENT_NODE)
			{
				return n.getNodeName();
			}
		}
		return null;
	}

	public boolean handleFault( MessageContext messageContext )
	{
      LOGGER.warn("LISA CLIENT WS : Handling fault");

      // Faults take the same path as normal replies, so a context opened by the request is still
      // closed and its data attached to the fault message.
      doResponse((SOAPMessageContext)messageContext);
      return true;
	}
}
