/*
 * Implements SOAPHandler by forwarding each of its four callbacks unchanged to a private
 * JaxWsHandler and returning that handler's results; the delegate is created along with the
 * wrapper.
 */
package com.obvelor.lisaint.javaee;

import java.util.Set;

import javax.xml.ws.handler.MessageContext;
import javax.xml.ws.handler.soap.SOAPHandler;

/**
   A wrapper that delegates every call to our JaxWsHandler. 
*/

public class DelegatingJaxWsHandler implements SOAPHandler {

   private JaxWsHandler delegate = new JaxWsHandler();

	public Set getHeaders()
	{
		return delegate.getHeaders();
	}

	public boolean handleMessage( 
			MessageContext messageContext )
	{
		return delegate.handleMessage(messageContext);
	}

	public boolean handleFault( MessageContext messageContext )
	{
		return delegate.handleFault(messageContext);
	}

	public void close( MessageContext messageContext )
	{
		delegate.close(messageContext);
	}
}
