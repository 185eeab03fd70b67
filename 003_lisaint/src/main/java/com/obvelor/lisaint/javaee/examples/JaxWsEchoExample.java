package com.obvelor.lisaint.javaee.examples;

import com.obvelor.lisaint.TestHarness;
import com.obvelor.lisaint.javaee.DelegatingJaxWsHandler;
import com.obvelor.lisaint.javaee.JaxWsClientHandler;

import java.net.URL;
import java.util.Collections;

import javax.jws.WebService;
import javax.xml.namespace.QName;
import javax.xml.ws.BindingProvider;
import javax.xml.ws.Endpoint;
import javax.xml.ws.Service;
import javax.xml.ws.handler.Handler;

/**
 * The SOAP handlers in the JAX-WS runtime: publishes an echo service with the server handler in
 * its chain on 127.0.0.1, calls it through a client port with JaxWsClientHandler inside an open
 * TestHarness context and prints the client's XML, in which the server's component is a child.
 * Arguments: [port] [text]
 */
public class JaxWsEchoExample {

    static final String NS = "http://examples.javaee.lisaint.obvelor.com/";

    @WebService(name = "Echo", targetNamespace = NS)
    public interface Echo {
        String echo(String text);
    }

    @WebService(endpointInterface = "com.obvelor.lisaint.javaee.examples.JaxWsEchoExample$Echo",
        serviceName = "EchoService", portName = "EchoPort", targetNamespace = NS)
    public static class EchoService implements Echo {
        public String echo(String text) {
            return text;
        }
    }

    public static String call(int port, String text) throws Exception {
        String address = "http://127.0.0.1:" + port + "/echo";
        Endpoint endpoint = Endpoint.create(new EchoService());
        endpoint.getBinding().setHandlerChain(Collections.<Handler>singletonList(new DelegatingJaxWsHandler()));
        endpoint.publish(address);
        try {
            Echo client = Service.create(new URL(address + "?wsdl"), new QName(NS, "EchoService")).getPort(Echo.class);
            ((BindingProvider) client).getBinding().setHandlerChain(Collections.<Handler>singletonList(new JaxWsClientHandler()));
            String xml;
            TestHarness.openOnCurrentThread("echo client");
            try {
                client.echo(text);
            } finally {
                xml = TestHarness.closeOnCurrentThread();
            }
            return xml;
        } finally {
            endpoint.stop();
        }
    }

    public static void main(String[] args) throws Exception {
        System.out.println(call(args.length > 0 ? Integer.parseInt(args[0]) : 8081, args.length > 1 ? args[1] : "hello"));
    }
}
