/*
 * Holds the identity of one Windows performance counter (machine, category, counter, and an
 * optional instance), plus the user name, password and domain used to reach it. writeXML and
 * readXML move every field to and from a PerfmonCounter element, with the password going through
 * the encrypted-child helpers. equals and hashCode use only the four identity fields, so the
 * credentials never affect equality. The element and attribute name constants are also read by
 * CounterTreeModel when it parses a counter-listing document.
 */
package com.obvelor.util.win32.wperfmon;

import com.obvelor.lisa.annotations.NonNls;
import com.obvelor.util.StrUtil;
import com.obvelor.util.XMLUtils;

import java.io.PrintWriter;
import java.io.Serializable;

import org.w3c.dom.Element;

/**
 * The class to record the actual non complex Performance counter for Win32
 */
public class CounterInfo implements Serializable {

    /**
     * Attribute on the counter-listing document's root element that holds the machine name.
     */
    @NonNls
    public final static String MACHINE_NAME = "machineName";

    /**
     * Element name that writeXML emits and readXML searches for among the children it is given.
     */
    public final static String PERFMON_TAG = "PerfmonCounter";

    @NonNls
    public final static String MACHINE = "Machine";

    @NonNls
    public final static String DOC_ROOT = "PerformanceCounters";
    /**
     * CATEGORY_PARENT through INSTANCE give the nesting of the counter-listing document:
     * categories hold counters, and counters may hold instances. CATEGORY, COUNTER and INSTANCE
     * are also used as child tags of PerfmonCounter in writeXML.
     */
    @NonNls
    public final static String CATEGORY_PARENT = "PerformanceCategories";
    @NonNls
    public final static String CATEGORY = "PerformanceCategory";
    @NonNls
    public final static String COUNTER_PARENT = "Counters";
    @NonNls
    public final static String COUNTER = "Counter";
    @NonNls
    public final static String INSTANCES_PARENT = "Instances";
    @NonNls
    public final static String INSTANCE = "Instance";
    @NonNls
    public final static String PASSWORD = "Password";
    /**
     * PASSWORD_ENC and PASSWORD are passed together to the encrypted-child helpers, both when
     * writing and when reading the password.
     */
    @NonNls
    public final static String PASSWORD_ENC = "Password_enc";
    @NonNls
    public final static String USERNAME = "UserName";
    @NonNls
    public final static String DOMAIN = "Domain";

    @NonNls
    public final static String NAME = "name";
    
    @NonNls
    public final static String DESCRIPTION = "description";

    private String machineName;

    private String userName;

    private String password;

    private String domain;

    private String performanceCategory;

    private String instanceName;

    private String counterName;

    private static final long serialVersionUID = 5719711875019770490L;

    public CounterInfo() {
    }

    /**
     * Expects the element that encloses a PerfmonCounter element; if none is found, every field
     * stays null.
     */
    public CounterInfo(Element e) {
        readXML(e);
    }

    public CounterInfo(
            String machineName,
            String performanceCategory,
            String instanceName,
            String counterName) {
        this.machineName = machineName;
        this.performanceCategory = performanceCategory;
        this.instanceName = instanceName;
        this.counterName = counterName;
    }

    public String getMachineName() {
        return machineName;
    }

    public void setMachineName(String machineName) {
        this.machineName = machineName;
    }

    public String getPerformanceCategory() {
        return performanceCategory;
    }

    public void setPerformanceCategory(String performanceCategory) {
        this.performanceCategory = performanceCategory;
    }

    public String getInstanceName() {
        return instanceName;
    }

    public void setInstanceName(String instanceName) {
        this.instanceName = instanceName;
    }

    public String getCounterName() {
        return counterName;
    }

    public void setCounterName(String counterName) {
        this.counterName = counterName;
    }

    public String toString() {
        return getLongName();
    }

    public String getShortName() {
        return getLongName();
    }

    /**
     * Joins machine, category and counter with colons, and appends the instance only when it is
     * non-empty. For example, host, Processor, % Processor Time and _Total give host:Processor:%
     * Processor Time:_Total; without an instance the result is host:Processor:% Processor Time.
     */
    public String getLongName() {
        StringBuffer sb = new StringBuffer(128);
        sb.append(StrUtil.safeString(machineName)).append(":");
        sb.append(StrUtil.safeString(performanceCategory)).append(":");
        sb.append(StrUtil.safeString(counterName));
        if (!StrUtil.isEmpty(instanceName)) {
            sb.append(":").append(StrUtil.safeString(instanceName));
        }
        return sb.toString();
    }

    /**
     * Writes all seven fields, in a fixed order, between the PerfmonCounter open and close tags.
     */
    public void writeXML(PrintWriter pw) {
        XMLUtils.streamOpenTag(pw, PERFMON_TAG);
        XMLUtils.streamTagAndChild(pw, MACHINE, StrUtil.safeString(machineName));
        XMLUtils.streamTagAndChild(pw, CATEGORY, StrUtil.safeString(performanceCategory));
        XMLUtils.streamTagAndChild(pw, COUNTER, StrUtil.safeString(counterName));
        XMLUtils.streamTagAndChild(pw, INSTANCE, StrUtil.safeString(instanceName));
        XMLUtils.streamTagAndChild(pw, USERNAME, StrUtil.safeString(userName));
        XMLUtils.streamTagAndEncryptedChild(pw, PASSWORD_ENC, PASSWORD, StrUtil.safeString(password));
        XMLUtils.streamTagAndChild(pw, DOMAIN, StrUtil.safeString(domain));
        XMLUtils.streamCloseTag(pw, PERFMON_TAG);
    }

    private void readXML(Element e) {
        // Searches for PerfmonCounter among e's children, so e must be the enclosing element, not
        // the PerfmonCounter element itself.
        Element ce = XMLUtils.findChildElement(e, PERFMON_TAG);
        if (ce == null)
            return;
        setMachineName(StrUtil.safeString(XMLUtils.findChildGetItsText(ce, MACHINE)));
        setPerformanceCategory(StrUtil.safeString(XMLUtils.findChildGetItsText(ce, CATEGORY)));
        setCounterName(StrUtil.safeString(XMLUtils.findChildGetItsText(ce, COUNTER)));
        setInstanceName(StrUtil.safeString(XMLUtils.findChildGetItsText(ce, INSTANCE)));
        setUserName(StrUtil.safeString(XMLUtils.findChildGetItsText(ce, USERNAME)));
        setPassword(StrUtil.safeString(
                XMLUtils.findEncryptedChildGetItsText(ce, PASSWORD_ENC, PASSWORD)));
        setDomain(StrUtil.safeString(XMLUtils.findChildGetItsText(ce, DOMAIN)));
    }

    /**
     * Compares only the identity fields, each passed through StrUtil.safeString; two infos that
     * differ only in user name, password or domain are equal.
     */
    public boolean equals(Object o) {
        if (o == null || !(o instanceof CounterInfo))
            return false;
        CounterInfo ci = (CounterInfo) o;
        if (!StrUtil.safeString(machineName).equals(StrUtil.safeString(ci.getMachineName())))
            return false;
        if (!StrUtil.safeString(performanceCategory).equals(
                StrUtil.safeString(ci.getPerformanceCategory())))
            return false;
        if (!StrUtil.safeString(counterName).equals(StrUtil.safeString(ci.getCounterName())))
            return false;
        if (!StrUtil.safeString(instanceName).equals(StrUtil.safeString(ci.getInstanceName())))
            return false;
        return true;
    }

    public int hashCode() {
        int result;
        // Folds the same four identity fields as equals, multiplying by 31 at each step; a null
        // field contributes 0.
        result = (machineName != null ? machineName.hashCode() : 0);
        result = 31 * result + (performanceCategory != null ? performanceCategory.hashCode() : 0);
        result = 31 * result + (instanceName != null ? instanceName.hashCode() : 0);
        result = 31 * result + (counterName != null ? counterName.hashCode() : 0);
        return result;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getDomain() {
        return domain;
    }

    public void setDomain(String domain) {
        this.domain = domain;
    }

}
