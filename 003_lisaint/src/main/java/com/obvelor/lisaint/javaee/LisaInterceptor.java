/*
 * Wraps intercepted bean method calls in a harness context of type ejb-in. A call is recorded when
 * integration is enabled and either the return type has a public setLisaIntegrator(String) method
 * or a context is already active on the thread; otherwise it just proceeds. The context is named
 * after the target class and method, holds the call signature with arguments as its request and
 * the result's toString as its response, and is closed after the call; its integration data is
 * then passed to the returned object by reflection.
 */
package com.obvelor.lisaint.javaee;

import com.obvelor.lisaint.TestHarness;

import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;

import javax.interceptor.AroundInvoke;
import javax.interceptor.InvocationContext;

import org.apache.log4j.Logger;

/**
JavaEE interceptor that records intercepted method calls as LISA
transactions and, when the returned object supports it, hands the
integration data back through its setLisaIntegrator(String) method.
*/

public class LisaInterceptor
{
   private static Logger LOGGER = Logger
      .getLogger("com.obvelor.lisaint.LisaInterceptor");
   
   /**
    * Static, so shared by all interceptor instances; it remembers per return type whether
    * setLisaIntegrator exists, and entries are never removed.
    */
   private static LinkedHashMap<Class, Boolean> _hasLisaIntegratorCache = 
      new LinkedHashMap<Class, Boolean>();

   @AroundInvoke
   public Object lisaIntegration(InvocationContext ctx) throws Exception
   {
		if (LOGGER.isDebugEnabled())
		{
			LOGGER.debug("intercepted method call " + ctx.getMethod());
		}

      // If no integration exists for this context or globally, then just
      // carry on and don't be nasty to the client
      if (!TestHarness.isEnabled())
      {
		   if (LOGGER.isDebugEnabled())
           {
                LOGGER.debug("LISA integration is not enabled");
            }
		   return ctx.proceed();
      }

        // Decided from the method's declared return type, not from the object actually returned.
        boolean returnedObjIsIntegrated = classHasLisaIntegrator(ctx.getMethod().getReturnType());

        if (!returnedObjIsIntegrated)
        {
            if (LOGGER.isDebugEnabled())
            {
                LOGGER.debug("return object is not integrated, maybe we have a parent lisa context");
            }
        }

        if (!returnedObjIsIntegrated)
        {
            // With no setter to receive the data and no outer context to nest in, the call runs
            // unrecorded.
            if (!TestHarness.isActive())  //We do not have a context and we can't return integration data, so continue without LISA
            {
                if (LOGGER.isDebugEnabled())
                {
                    LOGGER.debug("There is no existing context and no way to return LISA data so go ahead without LISA");
                }
                return ctx.proceed();
            }
        }

        // Uses the target's runtime class, so a call to place on OrderBean is named
        // OrderBean#place with the package prefix.
        String txName = ctx.getTarget().getClass().getName()+"#"+ctx.getMethod().getName();
        TestHarness.openOnCurrentThread(txName);
        TestHarness.getCompInfoForCurrentThread().setType("ejb-in");

        List params = (ctx.getParameters() == null)?
            Collections.EMPTY_LIST : Arrays.asList(ctx.getParameters());
            
        StringBuilder sb = new StringBuilder();
                sb.append(ctx.getMethod().getDeclaringClass().getName()).append(".");
        sb.append(ctx.getMethod().getName()).append("(");
        // List.toString gives the bracketed form, so place("a", 3) is recorded as the declaring
        // class name followed by .place([a, 3]); a call without arguments gives .place().
        if (params.size() > 0)
        {
            sb.append(params);
        }
        sb.append(")");
            
        String event = sb.toString();
            
        TestHarness.getCompInfoForCurrentThread().setName(txName);
        TestHarness.getCompInfoForCurrentThread().setRequest(event);
        TestHarness.getCompInfoForCurrentThread().addEjbEvent(event);

        // So - we're going ahead and proceeding with an integration:
        Object retVal = null;

        String lisaIntegrationXML = "";

        try
        {
            retVal = ctx.proceed();
        
            // A null result is recorded as the literal text <null>.
            TestHarness.getCompInfoForCurrentThread().setResponse((retVal == null)? "<null>" : retVal.toString());
            lisaIntegrationXML = TestHarness.closeOnCurrentThread();
        }
        catch(Exception e)
        {
            // On failure the exception is recorded and the test failed before the context is
            // closed, then the original exception is rethrown to the caller.
            TestHarness.addExceptionEvent(e);
            TestHarness.failTest(e.getMessage());
            TestHarness.getCompInfoForCurrentThread().setResponse((retVal == null)? "<null>" : retVal.toString());
            lisaIntegrationXML = TestHarness.closeOnCurrentThread();
            throw e;
        }
        finally
        {
            // retVal is still null when proceed threw, so the setter runs only after a call that
            // returned a non-null object.
            if (returnedObjIsIntegrated && retVal != null)
            {
                Method m = retVal.getClass().getMethod("setLisaIntegrator", String.class);
                m.invoke(retVal, lisaIntegrationXML);
            }
        }
        
        return retVal;
   }

    private synchronized boolean classHasLisaIntegrator(Class clazz)
    {    
      // The synchronized method only locks one interceptor instance; locking the static map is
      // what serialises lookups across instances.
      synchronized (_hasLisaIntegratorCache)
      {
        Boolean cachedValue = _hasLisaIntegratorCache.get(clazz);
        
        if( cachedValue == null )
        {
            try
            {
                // getMethod finds public methods only, including inherited ones.
                clazz.getMethod("setLisaIntegrator", String.class);
                cachedValue = true;
            }
            catch (NoSuchMethodException e)
            {
                cachedValue = false;
            }
            
            _hasLisaIntegratorCache.put(clazz, cachedValue);
        }
        
        return cachedValue;
      }
    }

}
