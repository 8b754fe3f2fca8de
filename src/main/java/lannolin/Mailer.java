/*
 * Builds one mail session from the given properties and sends one message per event and recipient.
 * create installs an authenticator that takes mail.user and mail.password from those same
 * properties. send renders the subject and body through the TemplateStore, then hands the message
 * to Transport.
 */
package lannolin;

import java.io.UnsupportedEncodingException;
import java.util.Properties;

import javax.mail.Authenticator;
import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.PasswordAuthentication;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeMessage;

import lombok.SneakyThrows;
import org.jetbrains.annotations.NotNull;

// Sends an event's mail over SMTP, set up by the javax.mail properties of config.email (mail.smtp.host,
// mail.smtp.port, mail.from; for a login mail.smtp.auth=true, mail.user and mail.password).
class Mailer {

    private final Session session;
    private final TemplateStore templates;

    @NotNull
    public static Mailer create(@NotNull Properties props, @NotNull TemplateStore templates) {
        Session session = Session.getInstance(props, new Authenticator() {
            @Override
            protected PasswordAuthentication getPasswordAuthentication() {
                // The properties are read each time the session asks for credentials, so later
                // changes to the same Properties object take effect.
                return new PasswordAuthentication(props.getProperty("mail.user"), props.getProperty("mail.password"));
            }
        });
        return new Mailer(session, templates);
    }

    private Mailer(Session session, TemplateStore templates) {
        this.session = session;
        this.templates = templates;
    }

    @SneakyThrows(UnsupportedEncodingException.class)
    public void send(@NotNull EventRecord event, @NotNull Recipient recipient) throws MessagingException {
        MimeMessage message = new MimeMessage(this.session);
        // With no argument the sender is taken from the session properties (mail.from).
        message.setFrom();
        // The UTF-8 charset lets a non-ASCII display name be encoded; the unsupported-encoding
        // exception cannot arise for UTF-8, hence SneakyThrows.
        message.setRecipient(Message.RecipientType.TO, new InternetAddress(recipient.getAddress(), recipient.getName(), "UTF-8"));
        message.setSubject(this.templates.formatSubject(event), "UTF-8");
        message.setText(this.templates.formatBody(event), "UTF-8");
        Transport.send(message);
    }
}
