package com.obvelor.util.win32.wperfmon;

import com.obvelor.lisa.annotations.NonNls;
import com.obvelor.lisa.jdbridge.JDInvoker;
import com.obvelor.lisa.jdbridge.JDProxy;
import com.obvelor.util.SingleThreadedExec;
import com.obvelor.util.Utilities;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Connects to a remote machine over its IPC$ share and holds a proxy to the collector component
 * running in the CLR.
 */
public class WPerfmonCollector {

   private static Log log = LogFactory.getLog("com.obvelor.util.win32.wperfmon.WPerfmonCollector");

   private static final boolean STUB_MODE = false;
   private static final String SAMPLE_XML = "com.obvelor.util.win32.wperfmon.PerfCounters.xml";

   /** The feature switch for this class. */
   private static final boolean isOn = Utilities.isWindows();

   @NonNls
   private static final String assemblyName = ".\\bin\\itko.wperfmon.dll";
   @NonNls
   private static final String componentName = "itko.wperfmon.NetworkConnection";
   private static final String collectorComponentName = "itko.wperfmon.Collector";

   private static boolean initProperly = true;
   private static SingleThreadedExec ste;

   static {
      // Runs once at class load, so even a call to isAvailable() starts the CLR and creates the
      // executor.
      JDInvoker.startCLR();
      ste = new SingleThreadedExec("wnetworkconnection");
   }

   public static boolean isAvailable() {
      return isOn && initProperly;
   }

   private String _userName;
   private String _password;
   private String _domain;
   private String _machineName;
   private String _networkName;

   private JDProxy _connProxy;
   private JDProxy _collectorProxy;


   /**
    * login to remote machine as user, <password>, connecting from <domain>,
    * might be the same as machineName (i.e., local domain on remote)
    * 
    * @param userName
    *           An administrator on the <b>remote</b> machine; if null, no
    *           network connection is opened
    * @param password
    *           Password of the administrator
    * @param domain
    *           can be = to <b>machineName</b> to indicate connecting from
    *           local host
    * @param machineName
    *           Name of remote machine
    */
   public void Connect(String userName, String password, String domain, String machineName) {
      _userName = userName;
      _password = password;
      _domain = domain;
      _machineName = machineName;
      // UNC path of the IPC$ share, e.g. machineName "host" gives \\host\IPC$.
      _networkName = "\\\\" + machineName + "\\IPC$";
      // Without a user name no connection proxy is created, and Disconnect() then does nothing.
      if (userName != null) {
         _connProxy = JDProxy.newInstance(assemblyName, componentName,
               new Object[] { _networkName, userName, password, domain });
      }

      // Created on every Connect, with or without a network connection; invokeCollectorMethod
      // needs Connect to have run first.
      _collectorProxy = JDProxy.newInstance(assemblyName, collectorComponentName, new Object[0]);
   }

   public void Disconnect() {
      if (_connProxy != null) {
         _connProxy.invoke("Disconnect", new Object[0]);
      }
   }

   public Object invokeCollectorMethod(final String method, final Object... args) {
      return _collectorProxy.invoke(method, args);
   }

   public String getUserName() {
      return _userName;
   }

   public String getPassword() {
      return _password;
   }

   public String getDomain() {
      return _domain;
   }

   public String getMachineName() {
      return _machineName;
   }

   /**
    * Changes only the stored name; _networkName and both proxies keep the machine given to
    * Connect.
    */
   public void setMachineName(String machineName) {
      this._machineName = machineName;
   }

   public String getNetworkName() {
      return _networkName;
   }

}
