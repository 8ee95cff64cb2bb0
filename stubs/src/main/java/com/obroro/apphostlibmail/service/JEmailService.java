// Stand-in for the maker's mail library: sends a real HTML mail with javax.mail through the SMTP
// server that the standard mail.smtp.* system properties name (mail.smtp.host, mail.smtp.port).
package com.obroro.apphostlibmail.service;

import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeMessage;

public class JEmailService {

	private static final JEmailService INSTANCE = new JEmailService();

	public static JEmailService getInstance() {
		return INSTANCE;
	}

	public void sendHtmlMessage(String to, String subject, String html) throws MessagingException {
		MimeMessage message = new MimeMessage(Session.getInstance(System.getProperties()));
		message.setFrom();
		message.setRecipients(Message.RecipientType.TO, InternetAddress.parse(to));
		message.setSubject(subject, "UTF-8");
		message.setContent(html, "text/html; charset=UTF-8");
		Transport.send(message);
	}
}
