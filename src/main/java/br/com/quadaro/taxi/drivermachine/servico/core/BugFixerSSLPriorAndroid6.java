/*
 * Installs an updated security provider through Google Play services, then builds an SSLContext
 * for the newest TLS version available, trying TLSv1.2, then TLSv1.1, then TLSv1. It creates an
 * SSLEngine from that context with the SSL protocols removed from its enabled list. Static fields
 * keep state between calls: once init succeeds, the provider and context steps are skipped, and
 * needRestart records whether Play services reported an error.
 */
package br.com.quadaro.taxi.drivermachine.servico.core;

import android.content.Context;

import br.com.quadaro.taxi.drivermachine.util.CrashUtil;

import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.google.android.gms.security.ProviderInstaller;

import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLEngine;

public class BugFixerSSLPriorAndroid6 {

    private static boolean initSuccess;

    private static SSLContext sslContext;
    private static SSLEngine engine;
    private static boolean needRestart;
    private static final String TLS_V12 = "TLSv1.2";
    private static final String TLS_V11 = "TLSv1.1";
    private static final String TLS_V1 = "TLSv1";

    /**
     * Returns whether the context has been initialized at least once; while initSuccess is false,
     * each call repeats the provider installation and the protocol search.
     */
    public static boolean doFix(Context context) {

        try {
            if (!initSuccess) {
                // Install a reasonably up to date provider in addition to the default bundled provider
                ProviderInstaller.installIfNeeded(context);

                ArrayList<String> supportedProtocols = new ArrayList<String>();

                try {
                    sslContext = SSLContext.getInstance(TLS_V12);
                } catch (NoSuchAlgorithmException e) {
                    try {
                        sslContext = SSLContext.getInstance(TLS_V11);
                    } catch (NoSuchAlgorithmException e1) {
                        try {
                            sslContext = SSLContext.getInstance(TLS_V1);
                        } catch (NoSuchAlgorithmException e2) {
                            // guess we don't have any support here
                        }
                    }
                }
            }

            try {
                sslContext.init(null, null, null);
                initSuccess = true;
            } catch (KeyManagementException e) {
            }

            ArrayList<String> enabledProtocols = new ArrayList<>();

            engine = sslContext.createSSLEngine();

            // Desabilita os protocolos SSL, mantendo apenas os TLS
            for (String protocol : (engine.getEnabledProtocols())) {
                if (!protocol.startsWith("SSL")) {
                    enabledProtocols.add(protocol);
                }
            }

            String[] enabledProtocolsStr = enabledProtocols.toArray(new String[enabledProtocols.size()]);

            engine.setEnabledProtocols(enabledProtocolsStr);

            needRestart = false;

        } catch (GooglePlayServicesRepairableException e) {
            // Set true on either Play services error, and reset to false after a pass that
            // completes without one.
            needRestart = true;
            CrashUtil.logException(e);

        } catch (GooglePlayServicesNotAvailableException e) {
            needRestart = true;
            CrashUtil.logException(e);
        }

        return initSuccess;
    }


    public static boolean getNeedRestart() {
        return needRestart;
    }
}
