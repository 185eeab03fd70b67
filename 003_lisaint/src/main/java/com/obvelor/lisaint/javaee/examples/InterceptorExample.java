package com.obvelor.lisaint.javaee.examples;

import com.obvelor.lisaint.javaee.LisaInterceptor;

import javax.interceptor.Interceptors;

import org.jboss.weld.environment.se.Weld;
import org.jboss.weld.environment.se.WeldContainer;

/**
 * LisaInterceptor in a CDI container (Weld SE): a bean method bound to it with @Interceptors
 * returns a value that takes the integration XML, which is printed. Dividing by zero throws.
 * Arguments: [dividend] [divisor]
 */
public class InterceptorExample {

    /** What the bean returns; the interceptor hands it the XML of the call. */
    public static class Quotient {
        private final int value;
        private String lisaIntegrator;

        public Quotient(int value) {
            this.value = value;
        }

        public void setLisaIntegrator(String xml) {
            lisaIntegrator = xml;
        }

        public String getLisaIntegrator() {
            return lisaIntegrator;
        }

        public String toString() {
            return String.valueOf(value);
        }
    }

    @Interceptors(LisaInterceptor.class)
    public static class Calculator {
        public Quotient divide(int dividend, int divisor) {
            return new Quotient(dividend / divisor);
        }
    }

    public static Quotient divide(int dividend, int divisor) {
        try (WeldContainer container = new Weld().disableDiscovery().addBeanClass(Calculator.class).initialize()) {
            return container.select(Calculator.class).get().divide(dividend, divisor);
        }
    }

    public static void main(String[] args) {
        Quotient q = divide(args.length > 0 ? Integer.parseInt(args[0]) : 6, args.length > 1 ? Integer.parseInt(args[1]) : 3);
        System.out.println(q.getLisaIntegrator());
    }
}
