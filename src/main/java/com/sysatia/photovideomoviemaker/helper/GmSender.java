/*
 * Runs as an AsyncTask, so the network send happens on a background thread. It builds an SMTP
 * session from the host and port only, sets the sender, recipient, subject and body from
 * AppConstants and the first parameter, and sends. Any failure, including a call with no
 * parameter, is caught and printed, and the caller gets no result either way.
 */
package com.sysatia.photovideomoviemaker.helper;

import android.content.Context;
import android.os.AsyncTask;

import com.sysatia.photovideomoviemaker.util.AppConstants;

import java.util.Properties;

import javax.mail.Message;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeMessage;

/**
 * Sends one e-mail naming the app (the parameter) and its package through the SMTP server in
 * AppConstants.
 */
public class GmSender extends AsyncTask<String, Void, Void> {
    private final Context context;

    public GmSender(Context context) {
        this.context = context;
    }

    @Override
    protected Void doInBackground(String... appName) {
        Properties props = new Properties();
        props.put("mail.smtp.host", AppConstants.mailHost);
        props.put("mail.smtp.port", String.valueOf(AppConstants.mailPort));
        try {
            MimeMessage message = new MimeMessage(Session.getInstance(props));
            message.setFrom(new InternetAddress(AppConstants.mailFrom));
            message.setRecipient(Message.RecipientType.TO, new InternetAddress(AppConstants.mailTo));
            message.setSubject(appName[0]);
            // The body names the app and this app's package name, for example the app name
            // followed by the package in parentheses.
            message.setText(appName[0] + " (" + context.getPackageName() + ") was installed.");
            Transport.send(message);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }
}
