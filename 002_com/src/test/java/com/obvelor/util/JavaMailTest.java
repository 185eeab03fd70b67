/*
 * Sends mail through JavaMail to an in-process GreenMail SMTP server on the loopback address and a
 * port chosen by the system, then reads back what the server received. The server is started once
 * for the class with one registered user and is stopped afterwards. Mailboxes are purged before
 * each test, so getReceivedMessages counts only that test's mail. One test relays text and HTML
 * without a login. The other logs in, sends to To, Cc and Bcc with a file attachment, and then
 * tries a wrong password.
 */
package com.obvelor.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.ServerSetup;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Hashtable;

import javax.mail.AuthenticationFailedException;
import javax.mail.BodyPart;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Every test sends through the one GreenMail SMTP server started here. */
class JavaMailTest {

    /**
     * Shared by every test; created in startServer and stopped in stopServer.
     */
    private static GreenMail smtp;
    /**
     * Read only after start, because dynamicPort leaves the real port unknown until the server
     * binds.
     */
    private static int port;

    @BeforeAll
    static void startServer() {
        Logger.getLogger("com.obvelor.util.JavaMail").setLevel(Level.INFO); // no SMTP dialogue on the console
        smtp = new GreenMail(new ServerSetup(0, "127.0.0.1", ServerSetup.PROTOCOL_SMTP).dynamicPort());
        // The login "bob" with password "secret" is what the authenticated JavaMail instances
        // present.
        smtp.setUser("bob@example.org", "bob", "secret");
        smtp.start();
        port = smtp.getSmtp().getPort();
    }

    @AfterAll
    static void stopServer() {
        smtp.stop();
    }

    @BeforeEach
    void emptyMailboxes() throws Exception {
        // Without the purge, the two tests' message counts would add up.
        smtp.purgeEmailFromAllMailboxes();
    }

    /**
     * Casts without checking, so every message read here must have multipart content, even one
     * with a single body.
     */
    private static BodyPart part(MimeMessage m, int i) throws Exception {
        return ((MimeMultipart) m.getContent()).getBodyPart(i);
    }

    /**
     * Through a plain relay, a text body and an HTML body each arrive as the one part of an alternative message, also
     * after a JavaMail with a login was made.
     */
    @Test
    void sendsTextAndHtmlThroughAPlainRelay() throws Exception {
        new JavaMail("127.0.0.1", "bob", "secret", String.valueOf(port));
        // This constructor takes the port as an int, while the login constructor takes it as a
        // String.
        JavaMail text = new JavaMail("127.0.0.1", port);
        // TYPE_TEXT produces the text/plain part checked below; the second message sets no type
        // and arrives as text/html.
        text.setType(JavaMail.TYPE_TEXT);
        // Argument order is recipient name and address, then sender name and address, then subject
        // and body, as the From assertion shows.
        text.sendMessage("Ann", "ann@example.org", "Bob", "bob@example.org", "plain", "hello");
        new JavaMail("127.0.0.1", port).sendMessage("Ann", "ann@example.org", "Bob", "bob@example.org", "html", "<b>hi</b>");

        MimeMessage[] got = smtp.getReceivedMessages();
        assertEquals(2, got.length);
        assertEquals("Bob <bob@example.org>", got[0].getFrom()[0].toString());
        assertEquals("plain", got[0].getSubject());
        assertEquals("hello", part(got[0], 0).getContent());
        // The charset differs by type: us-ascii for plain text and utf-8 for HTML.
        assertEquals("text/plain; charset=us-ascii", part(got[0], 0).getContentType());
        assertEquals("<b>hi</b>", part(got[1], 0).getContent());
        assertEquals("text/html; charset=utf-8", part(got[1], 0).getContentType());
    }

    /** With a login, To, Cc and Bcc all receive the HTML body and the named attachment; a wrong password is refused. */
    @Test
    void sendsWithLoginAndAnAttachment(@TempDir Path dir) throws Exception {
        // Known bytes let the attachment's content be checked as "data".
        Path file = Files.write(dir.resolve("report.txt"), "data".getBytes("US-ASCII"));
        Hashtable<String, String> to = new Hashtable<>();
        to.put("ann@example.org", "Ann");
        Hashtable<String, String> cc = new Hashtable<>();
        cc.put("cy@example.org", "Cy");
        Hashtable<String, String> bcc = new Hashtable<>();
        bcc.put("di@example.org", "Di");
        new JavaMail("127.0.0.1", "bob", "secret", String.valueOf(port)).sendMessage(to, cc, bcc, "Bob",
            "bob@example.org", "report", "<p>attached</p>", new String[] {file.toString()});

        MimeMessage[] got = smtp.getReceivedMessages();
        // One message per recipient, so To, Cc and Bcc each received a copy.
        assertEquals(3, got.length);
        assertEquals("Ann <ann@example.org>", got[0].getRecipients(MimeMessage.RecipientType.TO)[0].toString());
        assertEquals("<p>attached</p>", part(got[0], 0).getContent());
        // The attachment is the second body part and is named by the file's base name only,
        // without the temporary folder.
        assertEquals("report.txt", part(got[0], 1).getFileName());
        assertEquals("data", part(got[0], 1).getContent());

        JavaMail wrong = new JavaMail("127.0.0.1", "bob", "guess", String.valueOf(port));
        // Null Cc, Bcc and attachments are accepted here, so the failure that surfaces comes from
        // the login.
        assertThrows(AuthenticationFailedException.class,
            () -> wrong.sendMessage(to, null, null, "Bob", "bob@example.org", "x", "y", null));
    }
}
