package com.obvelor.lisa.test;

import java.io.File;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;

/**
 * Stand-in for the part of the test engine (a host program that isn't here) that runs a plug-in
 * assertion: it reads the assertion element of an XML file, creates the class named by its type,
 * initializes it from the element and evaluates it with a TestExec whose state holds the
 * name=value arguments.
 *
 * Usage: AssertionRunner assertion.xml [name=value ...]
 */
public class AssertionRunner {

    public static void main(String[] args) throws Exception {
        if (args.length == 0) {
            System.err.println("Usage: AssertionRunner assertion.xml [name=value ...]");
            System.exit(2);
        }
        System.out.println("Assertion result: " + run(args));
    }

    public static boolean run(String[] args) throws Exception {
        Element el = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new File(args[0])).getDocumentElement();
        Map<String, String> state = new LinkedHashMap<String, String>();
        for (int i = 1; i < args.length; i++) {
            int eq = args[i].indexOf('=');
            state.put(args[i].substring(0, eq), args[i].substring(eq + 1));
        }
        Assertion assertion = (Assertion) Class.forName(el.getAttribute("type")).getDeclaredConstructor().newInstance();
        assertion.initialize(el);
        return assertion.evaluate(new TestExec(state), null);
    }
}
