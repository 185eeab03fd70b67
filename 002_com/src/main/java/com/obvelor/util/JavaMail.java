package com.obvelor.util;

import com.obvelor.lisa.annotations.NonNls;

import java.io.IOException;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Properties;

import javax.activation.DataHandler;
import javax.activation.FileDataSource;
import javax.mail.BodyPart;
import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;

import org.apache.log4j.Logger;

/**
 * <p/>
 * Title:        JavaMail Suite
 * <p/>
 * Description:  A set of classes to send and retrieve mail messages
 *
 */
public class JavaMail {

    @NonNls
    public static final String copyrightNotice =
            "Copyright 2013 Example Corp. All rights reserved";


    /**
     * the default log category
     */
    private static Logger cat =
            Logger.getLogger("com.obvelor.util.JavaMail");
    /**
     * text type
     */
    @NonNls
    public static final String TYPE_HTML = "text/html; charset=utf-8";
    /**
     * text type
     */
    @NonNls
    public static final String TYPE_TEXT = "text/plain";

    /**
     * The default SMTP port.
     */
    private static final int DEFAULT_SMTP_PORT = 25;


    /**
     * text/html; charset=utf-8 or text/plain
     */
    private String m_type = TYPE_HTML;
    private Session m_session = null;

    private String mailHost = null;
    private String user = null;
    private String password = null;
    private String port = "25";

    /**
     * define a javamail instance to be used with a standard non-authenticated smtp relay
     */
    public JavaMail(String mailHost, int smtpPort) {

        //first create a session with the java mail api
        try {

            this.mailHost = StrUtil.safeString(mailHost);

            //create a properties object to pass to the the session object.
            //this will allow control of the mail session
            Properties props = new Properties();
            props.put("mail.smtp.host", this.mailHost);
            props.put("mail.smtp.auth", "false");
            // JavaMail reads property values as strings, hence String.valueOf.
            props.put("mail.smtp.port", String.valueOf(smtpPort));

            cat.debug("Creating a new mail session with properties " + props);
            // A session of its own, so each JavaMail keeps its host, port and auth settings.
            m_session = Session.getInstance(props, null);

            // enable session debugging if cat is in debug mode or lisa.mail.debug is set
            boolean mailDebug = cat.isDebugEnabled() || 
                    StrUtil.safeBooleanValue(System.getProperty("lisa.mail.debug"), false);

            m_session.setDebug(mailDebug);
        }
        catch (Exception e) {
            // Failures are only printed. m_session can then stay null, and setDebug or sendMessage
            // will fail later.
            e.printStackTrace();
        }
    }

    public JavaMail(String mailHost) {
        this(mailHost, DEFAULT_SMTP_PORT);
    }

    public void setDebug(boolean debug) {
        // Requires a session from the constructor.
        m_session.setDebug(debug);
    }


    /**
     * define a javamail instance to be used with an authenticating smtp
     */
    public JavaMail(String mailHost, String user, String password, String portNumber) {

        //first create a session with the java mail api
        try {
            //first up set the mail host
            this.mailHost = StrUtil.safeString(mailHost);
            this.user = StrUtil.safeString(user);
            this.password = StrUtil.safeString(password);
            this.port = StrUtil.safeString(portNumber);

            //create a properties object to pass to the the session object.
            //this will allow control of the mail session
            Properties props = new Properties();
            props.put("mail.smtp.host", mailHost);
            props.put("mail.smtp.user", this.user);
            props.put("mail.smtp.password", this.password);
            props.put("mail.smtp.port", port);
            // With auth on, the credentials passed to transport.connect in sendMessage are used
            // for SMTP login.
            props.put("mail.smtp.auth", "true");

            //reset the session before creating it
            m_session = null;
            m_session = Session.getInstance(props, null);


            // enable session debugging if cat is in debug mode or lisa.mail.debug is set
            boolean mailDebug = cat.isDebugEnabled() || 
                    StrUtil.safeBooleanValue(System.getProperty("lisa.mail.debug"), false);

            m_session.setDebug(mailDebug);
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * define a javamail instance to be used with an authenticating smtp
     */
    public JavaMail(String mailHost, String user, String password, String portNumber, String type) {

        //first create a session with the java mail api
        try {
            //first up set the mail host
            this.mailHost = StrUtil.safeString(mailHost);
            this.user = StrUtil.safeString(user);
            this.password = StrUtil.safeString(password);
            this.port = StrUtil.safeString(portNumber);

            //create a properties object to pass to the the session object.
            //this will allow control of the mail session
            Properties props = new Properties();
            props.put("mail.smtp.host", mailHost);
            props.put("mail.smtp.user", this.user);
            props.put("mail.smtp.password", this.password);
            props.put("mail.smtp.port", port);
            props.put("mail.smtp.auth", "true");

            //reset the session before creating it
            m_session = null;
            m_session = Session.getInstance(props, null);


            // enable session debugging if cat is in debug mode or lisa.mail.debug is set
            boolean mailDebug = cat.isDebugEnabled() || 
                    StrUtil.safeBooleanValue(System.getProperty("lisa.mail.debug"), false);

            m_session.setDebug(mailDebug);

            // Set last, so the type stays TYPE_HTML if any earlier step throws.
            setType(type);
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * define a default javamail instance with the given content type
     */
    public JavaMail(String mailHost, String type) {

        this(mailHost);

        setType(type);

        // enable session debugging if cat is in debug mode or lisa.mail.debug is set
        boolean mailDebug = cat.isDebugEnabled() ||
                StrUtil.safeBooleanValue(System.getProperty("lisa.mail.debug"), false);
        m_session.setDebug(mailDebug);
    }

    /**
     * set the type.. JavaMail.TYPE_HTML or JavaMail.TYPE_TEXT
     */
    public void setType(String type) {
        // A null type falls back to HTML.
        if (type == null) m_type = TYPE_HTML;
        else m_type = type;
    }

    /**
     * @param recipientList the <i>to</i> email address list: InternetAddress -> user-friendly-name
     * @param senderName    the sender name for the message
     * @param senderAddress the senders email address
     * @param subject       the subject the email will have
     */
    public void sendMessage
    (Hashtable recipientList, String senderName, String senderAddress,
     String subject, String body) throws MessagingException, IOException {

        sendMessage(recipientList, null, null,
                senderName, senderAddress, subject, body);
    }

    /**
     * @param recipientName    the name of the recipient
     * @param recipientAddress the email address of the recipient
     * @param senderName       the sender name for the message
     * @param senderAddress    the senders email address
     * @param subject          the subject the email will have
     * @param body             the body of the email in the specified m_type format
     */
    public void sendMessage
    (String recipientName, String recipientAddress, String senderName, String senderAddress,
     String subject, String body) throws MessagingException, IOException {

        Hashtable<String, String> h = new Hashtable<String, String>();
        // The map is keyed by address with the display name as value, the same shape the Hashtable
        // overloads expect.
        h.put(recipientAddress, recipientName == null ? "" : recipientName);

        sendMessage(h, null, null,
                senderName, senderAddress, subject, body);
    }

    /**
     * @param recipientList the <i>to</i> email address list: InternetAddress -> user-friendly-name
     * @param ccList        the <i>cc</i> email address list: InternetAddress -> user-friendly-name
     * @param bccList       the <i>bcc</i> email address list: InternetAddress -> user-friendly-name
     * @param senderName    the sender name for the message
     * @param senderAddress the senders email address
     * @param subject       the subject the email will have
     * @param body          the body of the email in the specified m_type format
     */
    public void sendMessage
    (Hashtable recipientList, Hashtable ccList, Hashtable bccList,
     String senderName, String senderAddress,
     String subject, String body) throws MessagingException, IOException {

        sendMessage(recipientList, ccList, bccList, senderName, senderAddress,
                subject, body, null);
    }


    /**
     * sends a combination of CC, BCC, and TO email addresses
     *
     * @param recipientList the <i>to</i> email address list: InternetAddress -> user-friendly-name
     * @param ccList        the <i>cc</i> email address list: InternetAddress -> user-friendly-name
     * @param bccList       the <i>bcc</i> email address list: InternetAddress -> user-friendly-name
     * @param senderName    the sender name for the message
     * @param senderAddress the senders email address
     * @param subject       the subject the email will have
     * @param body          the body of the email in the specified m_type format
     * @param attachments   filenames of attachments to be included with the email
     */
    public void sendMessage
    (Hashtable recipientList, Hashtable ccList, Hashtable bccList,
     String senderName, String senderAddress,
     String subject, String body, String[] attachments) throws MessagingException, IOException {

        // With no recipient or no sender, nothing is sent and no exception is raised; only a debug
        // line is logged.
        if ((recipientList == null) || (recipientList.size() == 0)) {
            cat.debug("JavaMail: recipient name/address not specified");
            return;
        }
        if ((senderAddress == null) || (senderAddress.length() == 0)) {
            cat.debug("JavaMail: sender address not specified");
            return;
        }

        //now create the message
        cat.debug("Creating new mail message");
        Message msg = new MimeMessage(m_session);

        //set the mail from and to address information
        msg.setFrom(new InternetAddress(senderAddress, senderName));
        msg.setSubject(subject);
        msg.setSentDate(new Date());
        Enumeration e = recipientList.keys();
        while (e.hasMoreElements()) {
            // Keys are taken by toString and values are cast to String, so a non-String value
            // throws ClassCastException. An address present in both TO and CC is added twice.
            String addr = e.nextElement().toString();
            String name = (String) recipientList.get(addr);
            cat.debug("Adding recipient " + addr);
            msg.addRecipient(Message.RecipientType.TO, new InternetAddress(addr, name));
        }

        //cc
        if ((ccList != null) && (ccList.size() > 0)) {
            Enumeration e1 = ccList.keys();
            while (e1.hasMoreElements()) {
                String addr = e1.nextElement().toString();
                String name = (String) ccList.get(addr);
                cat.debug("Adding CC " + addr);
                msg.addRecipient(Message.RecipientType.CC, new InternetAddress(addr, name));
            }
        }
        //bcc
        if ((bccList != null) && (bccList.size() > 0)) {
            Enumeration e1 = bccList.keys();
            while (e1.hasMoreElements()) {
                String addr = e1.nextElement().toString();
                String name = (String) bccList.get(addr);
                cat.debug("Adding BCC " + addr);
                msg.addRecipient(Message.RecipientType.BCC, new InternetAddress(addr, name));
            }
        }

        // "alternative" when the body is the only part, "mixed" once attachments follow it. The
        // body part is always added first.
        MimeMultipart content = new MimeMultipart(((attachments == null) ||
                (attachments.length == 0)) ?
                        "alternative" : "mixed");

        //add the body
        BodyPart part = new MimeBodyPart();
        part.setContent(body, m_type);
        content.addBodyPart(part);

        // attach files
        if (attachments != null) {
            for (int i = 0; i < attachments.length; i++) {
                part = new MimeBodyPart();
                FileDataSource fds = new FileDataSource(attachments[i]);
                part.setDataHandler(new DataHandler(fds));
                // Attachments are named by the file's base name, not the full path given.
                part.setFileName(fds.getName());
                cat.debug("Adding attachement");
                content.addBodyPart(part);
            }
        }

        //set the content
        msg.setContent(content);
        //saveChanges should be called before sending
        if (!StrUtil.isEmpty(user) && !StrUtil.isEmpty(password)) {
            Transport transport = m_session.getTransport("smtp");
            try {
                transport.connect(mailHost, user, password);
                // transport.sendMessage does not call saveChanges the way Transport.send does, so the
                // headers must be updated here before sending.
                msg.saveChanges();
                cat.debug("Attempting to send message " + msg);
                // getAllRecipients includes the BCC addresses, so they receive the message too.
                transport.sendMessage(msg, msg.getAllRecipients());
            } finally {
                transport.close();
            }

        } else {
            cat.debug("Attempting to send message " + msg);
            Transport.send(msg);
        }
        cat.debug("Msg sent to server for delivery...");
    }
}
