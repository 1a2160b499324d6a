/*
 * Static helpers for the driver app: validating and formatting plates, money, dates, durations and
 * distances; building dialogs and notifications; reading settings from the raw url properties
 * resource; root checks; and per-ride debug logs and GPX tracks kept as cache-directory text
 * files. Private static fields cache each setting after its first read, and limparDadosAmbientes
 * clears the url and app key so the next read sees a changed environment. A GPX track is started
 * by iniciarArquivoGPX, grows through addPosicaoNoArquivoGPX, which inserts points before the
 * first or last closing trkseg tag, and is closed by encerrarArquivoGPX. Many helpers answer bad
 * input with null, empty text, zero or false instead of throwing.
 */
package br.com.quadaro.taxi.drivermachine.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.text.Html;
import android.text.Layout;
import android.text.Spanned;
import android.text.format.Time;
import android.util.Log;
import android.util.Patterns;
import android.util.TypedValue;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatButton;
import androidx.core.app.NotificationCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import br.com.quadaro.taxi.drivermachine.R;
import br.com.quadaro.taxi.drivermachine.gps.GPSDataObj;
import br.com.quadaro.taxi.drivermachine.obj.GCM.ControlPollingService;
import br.com.quadaro.taxi.drivermachine.obj.GCM.MessageController;
import br.com.quadaro.taxi.drivermachine.obj.enumerator.TipoBandeiraEnum;
import br.com.quadaro.taxi.drivermachine.obj.json.DetalhesCorridaJson;
import br.com.quadaro.taxi.drivermachine.obj.shared.ConfiguracaoTaxistaSetupObj;
import br.com.quadaro.taxi.drivermachine.obj.shared.SolicitacaoSetupObj;
import br.com.quadaro.taxi.drivermachine.obj.shared.TaxiSetupObj;
import br.com.quadaro.taxi.drivermachine.servico.core.CoreCommOkHttp;
import br.com.quadaro.taxi.drivermachine.servico.core.ICallback;
import br.com.quadaro.taxi.drivermachine.taxista.MainTaxistaActivity;
import br.com.quadaro.taxi.drivermachine.util.location.TrajetoCorrida;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintStream;
import java.io.StringReader;
import java.math.BigDecimal;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Properties;
import java.util.TimeZone;
import java.util.regex.Matcher;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

public class Util {

	/**
	 * Action strings for LocalBroadcastManager intents sent by sendBroadcastForceLogout and
	 * sendBroadcastTaxistasAtivos; a receiver only gets them if it registers with exactly the same
	 * string.
	 */
	public static final String FORCE_LOGOUT_BROADCAST_ACTION = "br.com.quadaro.taxi.drivermachine.FORCE_LOGOUT_BROADCAST_ACTION";
	public static final String TAXISTAS_ATIVOS_BROADCAST_ACTION = "br.com.quadaro.taxi.drivermachine.TAXISTAS_ATIVOS_BROADCAST_ACTION";
	public static final String INTENT_CORRIDAS_DISP = "br.com.quadaro.drivermachine.corridas.disponiveis";
	public static final String INTENT_GOTO_MAP_SCREEN = "br.com.quadaro.drivermachine.MainTaxistaActivity";
	public static final String INTENT_PARAM = "br.com.quadaro.drivermachine";
	public static final String INTENT_CALLBACK_LOCATION = "br.com.quadaro.taxi.drivermachine.CALLBACK_LOCATION";
	public static final String PREF_PUSH_MESSAGE_KEY = "PUSH_MESSAGE_KEY";
	public static final String INTENT_PUSH = "br.com.quadaro.drivermachine.message_chat_push";
	public static final String INTENT_TIPO_CORRIDAS = "br.com.quadaro.drivermachine.tipo.corridas";
	public static final String SHARED_PREFS = "SHARED_PREFS";
	public static final String SHARED_PREFS_ENDR = "SHARED_PREFS_ENDR";
	public static final String SHARED_PREFS_SOL = "SHARED_PREFS_SOLICITACAO";
	public static final String SHARED_PREFS_AVAL = "SHARED_PREFS_AVAL";
	public static final String SHARED_PREFS_CLIENTE = "SHARED_PREFS_CLIENTE";
	public static final String SHARED_PREFS_SOL_PARADA = "SHARED_PREFS_SOLICITACAO_PARADA";
	public static final String SHARED_PREFS_FINALIZACAO = "SHARED_PREFS_FINALIZACAO";
	public static final String MAPS_FOUND = "2";
	public static final String WAZE_FOUND = "1";
	public static final String NENHUM_APP_ROTA = "0";
	/**
	 * Channel id used by showNotification; on Android 8 and later a notification posted to a
	 * channel that has not been created is not displayed, so the channel must exist before the
	 * first showNotification call.
	 */
	public static String NOTIFICATION_CHANNEL_ID = "TXM_NOTIFICATION_CHANNEL_ID";
	public static String STATUS_CHANNEL_ID = "TXM_STATUS_CHANNEL_ID";
	/**
	 * Cache directory captured by addDataLogCorrida from the polling service on first use and
	 * reused for the rest of the process.
	 */
	static File cacheDir;
	/**
	 * Notification ids: posting again with the same id replaces the shown notification, and
	 * hideNotification with that id removes it.
	 */
	public static final int NOTIF_MSG = 0X0002;
	public static final int NOTIF_PEND = 0X0004;
	public static final int NOTIF_STATUS = 0X0003;
	public static final int NOTIF_GENERICA = 0X0001;
	public static final int NOTIF_MENSAGEM_ALERTA = 0X0012;

	public static final String SEPARADOR = "#";
	public static final long IDLE_TIME = 3600000; // 1hr
	public static final boolean DEBUG = false;

	/**
	 * Lazily loaded settings from R.raw.url: null, or 0 for maxCommRetries, means not read yet,
	 * and the getter of each field fills it on its first call.
	 */
	private static String appKey;
	private static String url;
	private static String vlConfirm;
	private static int maxCommRetries;
	private static Boolean calcularVelocidadeGPS;
	private static Boolean fakeGPS;
	private static Boolean ignoraRoot;
	/**
	 * Cached answer of verificarRoot, computed once per process.
	 */
	private static Boolean is_rooted;
	private static Boolean loginCPF;
	private static Boolean locationDebug;


	/**
	 * Replaces an empty or "null" message with a placeholder so both Logcat, at error level under
	 * TAG, and the CrashUtil log receive text.
	 */
	private static void log(String msg) {
		if (Util.ehVazio(msg))
			msg = "no message defined";
		Log.e(Util.TAG, msg);
		CrashUtil.log(msg);
	}

	public static void dlog(String msg) {
	}

	/**
	 * With the flag set the message goes through log to Logcat and CrashUtil; otherwise it is
	 * handed to the one-argument dlog.
	 */
	public static void dlog(String msg, boolean callGlympse) {
		if (callGlympse)
			log(msg);
		else
			dlog(msg);
	}

	/**
	 * Mean Earth radius in miles, so the haversine result is in miles until
	 * calcularDistanciaMetrosByLongLat scales it by 1609 metres per mile.
	 */
	private static final double EARTH_RADIUS = 3958.75; // used
														// to calculate
														// distances
	public static final String TAG = "(TXM)";

	/**
	 * A plate is valid if any mask of its length matches every one of its characters. A null or
	 * empty mask list accepts any non-empty plate. The plate is uppercased and stripped to letters
	 * and digits first, so "abc-1234" is checked as "ABC1234".
	 */
	public static boolean validarPlaca(String placa, String[] mascaras) {
		if (Util.ehVazio(placa))
			return false;
		if (mascaras == null || mascaras.length == 0)
			return true;
		placa = placa.toUpperCase().replaceAll("[^A-Z0-9]", "");
		for (String mascara : mascaras) {
			// Both tests are needed because the prefix count stops at the shorter of plate and
			// mask: with mask "AAA-9999", "ABC1234" matches 7 characters and the stripped mask
			// also has 7, so it passes, while "ABC12" matches all 5 of its characters but fails
			// the length test against 7.
			if (Util.alfanumericStringMatchesMask(placa, mascara) == placa
					.length() && placa.length() == mascara.replaceAll("[^A-Za-z0-9]", "").length())
				return true;
		}
		return false;
	}

	/**
	 * Counts how many leading characters of string fit the mask: an A position needs an uppercase
	 * letter, a 9 position needs a digit, and any other mask character accepts anything. The mask
	 * is uppercased and stripped of non-alphanumerics, so "aaa-9999" works like "AAA9999", but
	 * string is not uppercased, so its lowercase letters fail A positions. For "AB12" against
	 * "AAA9" the loop stops at index 2 and returns 2. An empty string returns 0; mask must not be
	 * null.
	 */
	public static int alfanumericStringMatchesMask(String string, String mask) {
		if (Util.ehVazio(string))
			return 0;
		int i;
		String c;
		mask = mask.toUpperCase().replaceAll("[^A-Z0-9]", "");
		for (i = 0; i < mask.length() && i < string.length(); i++) {
			if (mask.charAt(i) == 'A') {
				c = "" + string.charAt(i);
				if (!c.matches("[A-Z]"))
					break;
			} else if (mask.charAt(i) == '9') {
				c = "" + string.charAt(i);
				if (!c.matches("[0-9]"))
					break;
			}
		}

		// After a break, i is the index of the first mismatch; if the loop ran out, it is the
		// length of the shorter input.
		return i;
	}

	/**
	 * Fills each A or 9 placeholder of maskStr with the next character of str, keeps every other
	 * mask character as a literal, and cuts the result at the first mask position reached after
	 * str is used up. With mask "AAA-9999", "ABC1234" becomes "ABC-1234" and "ABC1" becomes
	 * "ABC-1": the dash is kept because one character is still pending when it is reached. Only
	 * uppercase letters and digits survive the first cleanup, so lowercase letters in str are
	 * dropped rather than converted.
	 */
	public static String maskFormat(String str, String maskStr) {
		if (Util.ehVazio(str) || Util.ehVazio(maskStr))
			return "";

		str = str.replaceAll("[^A-Z0-9]", "");
		StringBuilder mask = new StringBuilder(maskStr);

		maskStr = maskStr.replaceAll("[^A9]", "");
		int s = 0;
		for (int m = 0; m < mask.length(); m++) {
			if (s >= str.length()) { // o usuario não digitou todos os caracteres
										// necessarios
				mask.replace(m, mask.length(), ""); // apaga tudo a partir do
													// proximo caractere
				break;
			}
			if (mask.charAt(m) == 'A' || mask.charAt(m) == '9') {
				mask.setCharAt(m, str.charAt(s)); // substitui com o caractere
													// do usuario
				s++; // próximo caractere do usuario
			}
		}

		return mask.toString();
	}

	/**
	 * Loads the stored driver configuration on each call and compares its flag type with the
	 * MOTOTAXI value; isTaxiExecutivo below does the same for EXECUTIVO.
	 */
	public static Boolean isMotoTaxi(Context ctx) {
		ConfiguracaoTaxistaSetupObj configuracao = ConfiguracaoTaxistaSetupObj
				.carregar(ctx);
		return TipoBandeiraEnum.MOTOTAXI.getData().equals(
				configuracao.getTipoBandeira());
	}

	public static Boolean isTaxiExecutivo(Context ctx) {
		ConfiguracaoTaxistaSetupObj configuracao = ConfiguracaoTaxistaSetupObj
				.carregar(ctx);
		return TipoBandeiraEnum.EXECUTIVO.getData().equals(
				configuracao.getTipoBandeira());
	}

	/**
	 * Renders the first seven characters, after removing dashes, as three, a dash and four, so
	 * "ABC1234" and "ABC-1234" both give "ABC-1234"; inputs shorter than seven characters come
	 * back unchanged and characters past the seventh are dropped.
	 */
	public static String formatarPlaca(String placa) {
		if (placa.length() < 7)
			return placa;
		placa = placa.replace("-","");
		return placa.substring(0, 3) + "-" + placa.substring(3, 7);
	}

	// /////////////////////
	// BYTE MANIPULATION //
	// /////////////////////
	public static String bytesToString(byte[] bytes) {
		// Builds lowercase hexadecimal with two characters per byte.
		StringBuilder string = new StringBuilder();
		for (byte b : bytes) {
			int val = b;
			// Masking with 0xFF turns the signed byte into 0 to 255, so -1 becomes 255 and prints
			// "ff" instead of a negative value.
			val = val & 0xFF;
			// Single hex digits get a leading zero, so 10 prints "0a" and the output length is
			// always twice the byte count.
			if (val < 16)
				string.append('0');
			string.append(Integer.toHexString(val));
		}
		return string.toString();
	}

	/**
	 * Inverse of bytesToString: reads the text two characters at a time as base 16 and casts to
	 * byte, so "ff" becomes -1. The text needs even length and hex digits only; an odd length
	 * makes the last substring run past the end and throw, and other characters throw
	 * NumberFormatException.
	 */
	public static byte[] stringToBytes(String str) {
		byte[] bytes = new byte[str.length() / 2];
		int j = 0;
		for (int i = 0; i < str.length(); i = i + 2) {
			bytes[j++] = (byte) Integer.parseInt(str.substring(i, i + 2), 16);
		}
		return bytes;
	}

	public static String md5(String input) {
		return gerarHash(input, "MD5");
	}

	public static String sha1(String input) {
		return gerarHash(input, "SHA-1");
	}

	public static String sha256(String input) {
		return gerarHash(input, "SHA-256");
	}

	/**
	 * Hashes the input's bytes in the platform default charset and hex-encodes the digest, giving
	 * 32 characters for MD5, 40 for SHA-1 and 64 for SHA-256; an algorithm the platform lacks
	 * yields null.
	 */
	private static String gerarHash(String input, String hash) {
		try {
			MessageDigest md = MessageDigest.getInstance(hash);
			md.update(input.getBytes());
			String hashString = bytesToString(md.digest());
			return hashString;
		}
		catch (NoSuchAlgorithmException e) {
			return null;
		}
	}

	/**
	 * True for null, blank text and the word "null" in any letter case, so "NULL" counts as empty;
	 * " null " with spaces does not, because the case check uses the untrimmed value.
	 */
	public static boolean ehVazio(String valor) {
		return valor == null || "".equals(valor.trim())
				|| "null".equals(valor.toLowerCase());
	}

	/**
	 * Accepts digits with optional dot or comma separators, checking that groups between
	 * separators have exactly three digits. The counter starts at 999 so the first group may hold
	 * up to 898 digits; each separator then resets it to 3 and the next separator requires it to
	 * be 0. "1.234,56" passes; "1.23,45" fails at the comma because the counter is 1. The final
	 * group is not checked, so "12,5" passes, and text with no digits fails when parseDouble
	 * receives "".
	 */
	public static boolean ehDinheiroValido(String dinheiro) {
		if (dinheiro == null)
			return false;

		try {

			StringBuilder dinheiroNum = new StringBuilder();
			dinheiro = dinheiro.trim();

			int digitosAntesVirgula = 999;

			for (int i = 0; i < dinheiro.length(); i++) {
				if (dinheiro.charAt(i) == '.' || dinheiro.charAt(i) == ',') {
					if (digitosAntesVirgula != 0
							&& digitosAntesVirgula <= 100)
						return false;
					digitosAntesVirgula = 3;

				} else {
					digitosAntesVirgula--;
					if (dinheiro.charAt(i) < '0' || dinheiro.charAt(i) > '9') {
						return false;
					} else {
						dinheiroNum.append(dinheiro.charAt(i));
					}
				}
			}
			// Parsed only to reject input with no digits; the value itself is discarded.
			Double.parseDouble(dinheiroNum.toString());
			return true;
		}
		catch (NumberFormatException e) {
			return false;
		}
	}

	/**
	 * True when Long.parseLong accepts the text, so a leading minus or plus sign is allowed, while
	 * null, spaces, decimals and values beyond the long range give false.
	 */
	public static boolean ehNumeroValido(String num) {
		try {
			Long.parseLong(num);
			return true;
		}
		catch (NumberFormatException e) {
			return false;
		}
	}

	/**
	 * Formats the epoch-millisecond value as the local hour and minute followed by "hs", for
	 * example "14:05hs".
	 */
	public static String getStrHora(long date) {
		SimpleDateFormat dateFormat = (SimpleDateFormat) SimpleDateFormat
				.getDateInstance();
		dateFormat.applyPattern("HH:mm");
		return dateFormat.format(date) + "hs";
	}

	public static String getStrData(long date) {
		SimpleDateFormat dateFormat = (SimpleDateFormat) SimpleDateFormat
				.getDateInstance();
		dateFormat.applyPattern("dd/MM/yyyy");
		return dateFormat.format(date);
	}

	/**
	 * Null, zero and negatives map to false; 1 and above to true.
	 */
	public static Boolean getBooleanFromInt(Integer chave) {
		return (chave != null && chave >= 1);
	}

	/**
	 * Adds padChar one at a time at the front or back until input reaches size; longer input is
	 * returned as is, not cut. padLeft(7, 3, '0') gives "007".
	 */
	private static String pad(String input, int size, char padChar,
			boolean frontPad) {
		StringBuffer pad = new StringBuffer(input);
		while (pad.length() < size) {
			if (frontPad)
				pad.insert(0, padChar);
			else
				pad.append(padChar);
		}
		return pad.toString();
	}

	public static String padLeft(String valor, int size, char padCharacter) {
		return pad(valor, size, padCharacter, true);
	}

	public static String padRight(String valor, int size, char padCharacter) {
		return pad(valor, size, padCharacter, false);
	}

	public static String padLeft(int valor, int size, char padCharacter) {
		return padLeft(String.valueOf(valor), size, padCharacter);
	}

	public static String padRight(int valor, int size, char padCharacter) {
		return padRight(String.valueOf(valor), size, padCharacter);
	}

	//
	// Date Manipulation
	//

	public static String getStrDataHora(Date date) {
		// Returns null for a null date and for any formatting failure instead of throwing.
		try {
			if (date == null)
				return null;
			SimpleDateFormat dateFormat = (SimpleDateFormat) SimpleDateFormat
					.getInstance();
			dateFormat.applyPattern("dd/MM/yyyy HH:mm:ss");
			return dateFormat.format(date);

		}
		catch (Exception e) {
			return null;
		}
	}

	public static String getStrData(Date date) {
		try {
			if (date == null)
				return null;
			SimpleDateFormat dateFormat = (SimpleDateFormat) SimpleDateFormat
					.getInstance();
			dateFormat.applyPattern("dd/MM/yyyy");
			return dateFormat.format(date);

		}
		catch (Exception e) {
			return null;
		}
	}

	/**
	 * Server date form: two-digit day, two-digit month and four-digit year with no separators.
	 */
	public static String getServiceStrData(Date date) {
		try {
			if (date == null)
				return null;
			SimpleDateFormat dateFormat = (SimpleDateFormat) SimpleDateFormat
					.getInstance();
			dateFormat.applyPattern("ddMMyyyy");
			return dateFormat.format(date);

		}
		catch (Exception e) {
			return null;
		}
	}

	/**
	 * Tries the millisecond pattern first and falls back to whole seconds, since both forms
	 * arrive; text in neither form, or empty text, gives null. SimpleDateFormat is lenient by
	 * default, so out-of-range fields roll over instead of failing.
	 */
	public static Date getSQLDateTime(String dateTime) {
		if (Util.ehVazio(dateTime))
			return null;
		Date date;
		SimpleDateFormat sdf = (SimpleDateFormat) SimpleDateFormat.getInstance();
		sdf.applyPattern("yyyy-MM-dd HH:mm:ss.SSS"); // do banco vem nesse
															// formato
		try {
			date = sdf.parse(dateTime);
		}
		catch (ParseException e1) {
			try {
				sdf.applyPattern("yyyy-MM-dd HH:mm:ss"); // do banco eventualmente
																	// vem nesse
																	// formato
				date = sdf.parse(dateTime);
			}
			catch (ParseException e2) {
				date = null;
			}
		}
		return date;
	}

	/**
	 * Converte a data para String no formato yyyy-MM-dd
	 * 
	 * @return data no formato String
	 */
	public static String getSQLDate(Date date) {
		if (date == null)
			return "";
		SimpleDateFormat sdf = (SimpleDateFormat) SimpleDateFormat.getInstance();
		sdf.applyPattern("yyyy-MM-dd");
		String mysqlDate = sdf.format(date);
		return mysqlDate;
	}

	/**
	 * Unlike getSQLDate(Date) there is no null check here; the date must not be null.
	 */
	public static String getSQLDateTime(Date dateTime) {
		SimpleDateFormat sdf = (SimpleDateFormat) SimpleDateFormat.getInstance();
		sdf.applyPattern("yyyy-MM-dd HH:mm:ss.SSS"); // .format(Date)
														// transforma data base
														// para o formato
														// exigido pelo mysql
		String mysqlDateTime = sdf.format(dateTime);
		return mysqlDateTime;
	}

	/**
	 * Parses the date-only form; parse ignores text after a match, so a full date-time string also
	 * parses here and keeps only its date.
	 */
	public static Date getSQLDate(String dateTime) {
		if (Util.ehVazio(dateTime))
			return null;
		Date date;
		SimpleDateFormat sdf = (SimpleDateFormat) SimpleDateFormat.getInstance();
		sdf.applyPattern("yyyy-MM-dd"); // do banco vem nesse formato
		try {
			date = sdf.parse(dateTime);

		}
		catch (ParseException e1) {
			date = null;
		}
		return date;
	}

	/**
	 * Only the exact text "0" is false; null, "", "false" and "N" are all true.
	 */
	public static boolean strToBool(String str) {
		return !"0".equals(str);
	}

	/**
	 * Adds segundos to the current time and formats the resulting wall-clock time; a negative
	 * value gives a time in the past.
	 */
	public static String calculaHorario(int segundos) {
		Calendar instance = Calendar.getInstance();
		instance.add(Calendar.SECOND, segundos);
		SimpleDateFormat dateFormat = (SimpleDateFormat) SimpleDateFormat
				.getInstance();
		dateFormat.applyPattern("HH:mm:ss");
		return dateFormat.format(instance.getTime());
	}

	public static void showMessageAviso(Context ctx, String message) {
		showMessageAviso(ctx, message, null);
	}

	/**
	 * Non-aborting warning with the aviso title and the system alert icon; cb runs when OK is
	 * pressed.
	 */
	public static void showMessageAviso(Context ctx, String message,
			ICallback cb) {
		showMessage(ctx, ctx.getResources().getString(R.string.aviso),
				android.R.drawable.ic_dialog_alert, message, false, cb);
	}

	public static void showMessageAviso(Context ctx, int errorMessageResource) {
		showMessageAviso(ctx, errorMessageResource, null);
	}

	public static void showMessageAviso(Context ctx, int errorMessageResource,
			ICallback cb) {
		showMessageAviso(ctx, ctx.getResources().getString(errorMessageResource), cb);
	}

	public static void showAbortMessage(Context ctx, String message) {
		showAbortMessage(ctx, message, null);
	}

	/**
	 * Same dialog as showMessageAviso, but OK ends the process through System.exit and cb is never
	 * called.
	 */
	public static void showAbortMessage(Context ctx, String message,
			ICallback cb) {
		showMessage(ctx, ctx.getResources().getString(R.string.aviso),
				android.R.drawable.ic_dialog_alert, message, true, cb);
	}

	public static void showAbortMessage(Context ctx, int errorMessageResource) {
		showAbortMessage(ctx, errorMessageResource, null);
	}

	public static void showAbortMessage(Context ctx, int errorMessageResource,
			ICallback cb) {
		showAbortMessage(ctx, ctx.getResources().getString(errorMessageResource), cb);
	}

	public static void showMessage(Context ctx, int titleResource,
			int errorMessageResource, int okMessageResource) {
		showMessage(ctx, titleResource, errorMessageResource, okMessageResource, null);
	}

	public static void showMessage(Context ctx, int titleResource,
			int errorMessageResource, int okMessageResource, ICallback okCallback) {
		showMessage(ctx, ctx.getResources().getString(titleResource),
				errorMessageResource, ctx.getResources()
						.getString(okMessageResource), okCallback);
	}

	/**
	 * Método para criar o dialog de exibição de mensagem
	 */
	public static void showMessage(Context ctx, int titleResource,
			int errorMessageResource, String okMessageResource,
			ICallback okCallback) {
		showMessage(ctx, ctx.getResources().getString(titleResource),
				errorMessageResource, okMessageResource, okCallback);
	}

	public static void showMessage(Context ctx, String title,
			int drawableResource, String errorMessageResource) {
		showMessage(ctx, title, drawableResource, errorMessageResource, null);
	}

	public static void showMessage(Context ctx, String title,
			int drawableResource, String errorMessageResource,
			ICallback okCallback) {
		showMessage(ctx, title, drawableResource, errorMessageResource, false,
				okCallback);
	}

	public static void showMessage(Context ctx, String title,
			int drawableResource, String errorMessageResource,
			boolean abortOnOK, ICallback okCallback) {
		showMessage(ctx, title, drawableResource, errorMessageResource,
				abortOnOK, "Ok", okCallback, null, null);
	}

	/**
	 * Core dialog builder that each showMessage overload and the warning and abort helpers end in.
	 * The dialog cannot be dismissed with Back or an outside tap, so the user must press a button.
	 * The negative button exists only when cancelLabel is not empty. Nothing is shown unless ctx
	 * is an Activity that is not finishing, and any exception from showing is caught and dropped,
	 * so a failed show returns silently.
	 */
	public static void showMessage(Context ctx, String title,
			int drawableResource, String errorMessageResource,
			boolean abortOnOK, String okLabel, final ICallback okCallback,
			String cancelLabel, final ICallback cancelCallback) {
		AlertDialog.Builder builder = new AlertDialog.Builder(
				new ContextThemeWrapper(ctx, R.style.AppTheme));
		builder.setIcon(drawableResource);

		builder.setTitle(title);

		builder.setMessage(errorMessageResource);

		builder.setCancelable(false);
		builder.setPositiveButton(okLabel, new DialogInterface.OnClickListener() {

			public void onClick(DialogInterface dialog, int which) {
				// With abortOnOK the process exits immediately and okCallback is skipped;
				// otherwise the callback receives two nulls.
				if (abortOnOK) {
					System.exit(0);
				}
				else {
					if (okCallback != null)
						okCallback.callback(null, null);
				}
			}
		});
		// ehVazio also treats the label "null" as absent, so no Cancel button appears for it.
		if (!Util.ehVazio(cancelLabel)) {
			builder.setNegativeButton(cancelLabel,
					new DialogInterface.OnClickListener() {

						public void onClick(DialogInterface dialog, int which) {
							if (cancelCallback != null)
								cancelCallback.callback(null, null);
						}
					});
		}
		// Showing a dialog for a finishing Activity or a non-Activity context fails in the window
		// manager, so those cases are skipped.
		if (isRunning(ctx)) {
			try {
				Util.showTxmDialog(ctx, builder);
			}
			catch (Exception e) {

			}
		}
	}

	/**
	 * Builds a dialog from the txm_dialog layout instead of the stock alert: the title is always
	 * set, the message view is hidden when empty, the icon is replaced only when iconResource is
	 * non-zero, and the cancel button is hidden. The OK click waits config_shortAnimTime
	 * milliseconds before running okCallback and then dismissing. The dialog cannot be cancelled
	 * with Back or an outside tap.
	 */
	public static void showMessageAvisoNovo(Context ctx, String title,
			int iconResource, String message, ICallback okCallback) {

		final AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(
				ctx, R.style.CustomDialogNovo);
		LayoutInflater layoutInflater = (LayoutInflater) ctx
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view = layoutInflater.inflate(R.layout.txm_dialog, null);

		alertDialogBuilder.setCancelable(false);
		alertDialogBuilder.setView(view);
		final AlertDialog alertDialog = alertDialogBuilder.create();

		TextView titleView = (TextView) view.findViewById(R.id.title);

		titleView.setText(title);
		TextView messageView = (TextView) view.findViewById(R.id.message);

		if (!Util.ehVazio(message)) {
			messageView.setText(message);
		}
		else {
			messageView.setVisibility(View.GONE);
		}

		ImageView iconView = (ImageView) view.findViewById(R.id.icon);
		iconView.setVisibility(View.VISIBLE);

		if (iconResource != 0) {
			// Context.getDrawable needs API 21 or later.
			iconView.setImageDrawable(ctx.getDrawable(iconResource));
		}

		view.findViewById(R.id.viewButton).setVisibility(View.VISIBLE);
		AppCompatButton posButton = (AppCompatButton) view
				.findViewById(R.id.btnOK);

		final int duration = ctx.getResources().getInteger(
				android.R.integer.config_shortAnimTime);

		posButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				v.postDelayed(new Runnable() {

					@Override
					public void run() {
						if (okCallback != null) {
							okCallback.callback(null, null);
						}
						alertDialog.dismiss();
					}
				}, duration);
			}
		});

		view.findViewById(R.id.btnCancelar).setVisibility(View.GONE);

		// Clears both the window background and the framework's "custom" container background so
		// only the layout's own background is visible around the content.
		alertDialog.setOnShowListener(di -> {
            alertDialog.getWindow().setBackgroundDrawable(
                    new ColorDrawable(Color.TRANSPARENT));
            int customId = ctx.getResources().getIdentifier("custom", "id",
                    "android");
            View customView = alertDialog.getWindow().getDecorView()
                    .findViewById(customId);
            customView.setBackgroundColor(ctx.getResources().getColor(
                    android.R.color.transparent));
        });

		alertDialog.show();
	}

	/**
	 * Non-cancelable update prompt; both buttons run backCallback first, then the update button
	 * opens the store listing through callPlayStoreUpdate before the dialog is cancelled.
	 */
	public static void atualizacaoDialog(final Context ctx, String message,
										 ICallback backCallback) {
		AlertDialog.Builder builder = new AlertDialog.Builder(ctx);
		builder.setMessage(message)
				.setCancelable(false)
				.setPositiveButton(ctx.getResources().getString(R.string.atualizar),
						new DialogInterface.OnClickListener() {
							public void onClick(
									final DialogInterface dialog,
									int id) {
								if (backCallback != null) {
									backCallback.callback(null, null);
								}
								Util.callPlayStoreUpdate(ctx);
								dialog.cancel();
							}
						})
				.setNegativeButton(ctx.getResources().getString(R.string.cancelar),
						new DialogInterface.OnClickListener() {
							public void onClick(
									final DialogInterface dialog,
									int id) {
								if (backCallback != null) {
									backCallback.callback(null, null);
								}
								dialog.cancel();
							}
						});

		AlertDialog alert = builder.create();
		alert.show();
	}

	/**
	 * Returns the dialog built by showTxmDialog even when ctx is not running and it was never
	 * shown; the Cancel button only dismisses.
	 */
	public static AlertDialog showMultiChoiceDialog(Context ctx, String title,
			String[] items, boolean[] checkedItems,
			DialogInterface.OnMultiChoiceClickListener mListener,
			DialogInterface.OnClickListener onClickListener) {
		AlertDialog.Builder builder = new AlertDialog.Builder(ctx, AlertDialog.THEME_HOLO_DARK);
		builder.setTitle(title)
				.setMultiChoiceItems(items, checkedItems, mListener)
				.setPositiveButton(ctx.getResources().getString(R.string.ok),
						onClickListener)
				.setNegativeButton(
						ctx.getResources().getString(R.string.cancelar),
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
							}
						});
		return showTxmDialog(ctx, builder);
	}

	public static void showItemsDialog(Context ctx, String title,
			String[] items, DialogInterface.OnClickListener onClickListener) {
		AlertDialog.Builder builder = new AlertDialog.Builder(ctx, AlertDialog.THEME_HOLO_DARK);
		builder.setTitle(title).setItems(items, onClickListener);

		showTxmDialog(ctx, builder);
	}

	public static void showSingleChoiceDialog(Context ctx, String title,
			String[] items, int checkedItem,
			DialogInterface.OnClickListener onClickListener) {
		AlertDialog.Builder builder = new AlertDialog.Builder(ctx, AlertDialog.THEME_HOLO_DARK);
		// The item listener is null, so tapping a row only moves the check mark; onClickListener
		// is attached to OK, whose which argument is DialogInterface.BUTTON_POSITIVE, so the
		// chosen row must be read from the dialog's ListView, for example through
		// getCheckedItemPosition.
		builder.setTitle(title)
				.setSingleChoiceItems(items, checkedItem, null)
				.setPositiveButton(ctx.getResources().getString(R.string.ok),
						onClickListener)
				.setNegativeButton(
						ctx.getResources().getString(R.string.cancelar),
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
							}
						});
		showTxmDialog(ctx, builder);
	}

	/**
	 * Creates the dialog and, once it is on screen, recolors the title dividers and title text
	 * with amarelinho and narrows the message view. The views are found through framework
	 * identifiers by name, which a given platform may not provide, so each lookup is null-checked.
	 * The dialog is shown only when isRunning allows, but is returned either way.
	 */
	private static AlertDialog showTxmDialog(final Context ctx,
			AlertDialog.Builder builder) {
		final AlertDialog alertDialog = builder.create();
		alertDialog.setOnShowListener(new DialogInterface.OnShowListener() {

			@Override
			public void onShow(DialogInterface arg0) {
				int dividerId = ctx.getResources().getIdentifier(
						"titleDividerTop", "id", "android");
				View divider = alertDialog.getWindow().getDecorView()
						.findViewById(dividerId);
				if (divider != null) {
					divider.setBackgroundColor(ctx.getResources().getColor(
							R.color.amarelinho));
				}

				dividerId = ctx.getResources().getIdentifier("titleDivider",
						"id", "android");
				divider = alertDialog.getWindow().getDecorView()
						.findViewById(dividerId);
				if (divider != null) {
					divider.setBackgroundColor(ctx.getResources().getColor(
							R.color.amarelinho));
				}

				// this is the ID for
				// the Title TextView
				int textViewId = ctx.getResources().getIdentifier(
						"android:id/alertTitle", null, null);
				TextView tv = (TextView) alertDialog.getWindow().getDecorView()
						.findViewById(textViewId);
				if (tv != null) {
					tv.setTextColor(ctx.getResources().getColor(
							R.color.amarelinho));
				}
				try {
					int dialogMessageId = ctx.getResources().getIdentifier(
							"android:id/message", null, null);
					TextView dialogTextView = (TextView) alertDialog.getWindow()
							.getDecorView().findViewById(dialogMessageId);
					if (dialogTextView != null) {
						// The width is in pixels: 40 px less than the window's decor view.
						dialogTextView.setWidth(alertDialog.getWindow().getDecorView()
								.getWidth() - 40);
					}
				}
				catch (Throwable e) {
					CrashUtil.logException(e);
				}

			}
		});

		if (isRunning(ctx)) {
			alertDialog.show();
		}
		return alertDialog;
	}

	/**
	 * The market scheme is handled by the store app; when no activity can handle it, the web
	 * listing for the same package opens instead.
	 */
	private static void callPlayStoreUpdate(Context ctx) {
		final String appPackageName = ctx.getPackageName(); // getPackageName()
															// from
															// Context
															// or
															// Activity
															// object
		try {
			ctx.startActivity(new Intent(Intent.ACTION_VIEW, Uri
					.parse("market://details?id=" + appPackageName)));
		}
		catch (ActivityNotFoundException anfe) {
			ctx.startActivity(new Intent(
					Intent.ACTION_VIEW,
					Uri.parse("http://play.google.com/store/apps/details?id="
							+ appPackageName)));
		}
	}

	/**
	 * Valida se uma activity possa gerar um dialog
	 */
	public static boolean isRunning(Context ctx) {
		// Any non-Activity context, such as a service or the application, counts as not running,
		// so the dialog helpers stay silent there.
		boolean isRunning = false;

		if (ctx instanceof Activity) {
			isRunning = !((Activity) ctx).isFinishing();
		}
		return isRunning;
	}

	/**
	 * Text that fits a long but not an int, such as "3000000000", passes ehNumeroValido and then
	 * makes Integer.parseInt throw NumberFormatException; other invalid text gives null.
	 */
	public static Integer getSafeInteger(String str) {
		return ehNumeroValido(str) ? Integer.parseInt(str) : null;
	}

	/**
	 * Maps null and "null" in any case to ""; unlike ehVazio, blank text is returned unchanged.
	 */
	public static String getSafeString(String str) {
		return str == null || "null".equals(str.toLowerCase()) ? "" : str;
	}
	
	public static boolean getSafeBoolean(Boolean bool) {
		return bool == null ? false : bool;
	}
	
	/**
	 * True for "S" in either case and for any number other than the exact text "0", so "-1" and
	 * "00" are true while "true" is false.
	 */
	public static boolean getSafeBoolean(String str) {
		return str == null ? false : "S".equalsIgnoreCase(str) || (ehNumeroValido(str) && !"0".equals(str));
	}
	
	public static String apenasAlfanumericos(String str) {
		if (str == null) return null;
		return str.toUpperCase().replaceAll("[^A-Z0-9]", "");
	}

	/**
	 * SimpleDateFormat is lenient by default, so a day 32 rolls into the next month instead of
	 * failing; empty data or pattern gives null.
	 */
	public static Date getDateFromString(String data, String padrao) {
		if (Util.ehVazio(data) || Util.ehVazio(padrao))
			return null;
		SimpleDateFormat dateFormat = (SimpleDateFormat) SimpleDateFormat
				.getInstance();
		dateFormat.applyPattern(padrao);
		try {
			return dateFormat.parse(data);
		}
		catch (ParseException e) {
			return null;
		}
	}

	/**
	 * The compact form is tried first; input with slashes fails it at the first slash and is
	 * parsed again with the day/month/year pattern.
	 */
	public static Date getServiceDateFromString(String data) {
		//tenta no formato ddMMYYYY
		if (Util.ehVazio(data)) return null;
		Date retorno;
		SimpleDateFormat dateFormat = (SimpleDateFormat) SimpleDateFormat
				.getInstance();
		dateFormat.applyPattern("ddMMyyyy");
		try {
			retorno = dateFormat.parse(data);
		}
		catch (ParseException e) {
			dateFormat.applyPattern("dd/MM/yyyy");
			try {
				retorno = dateFormat.parse(data);
			}
			catch (ParseException e1) {
				retorno = null;
			}
		}
		return retorno;
	}

	/**
	 * Copies the resource byte by byte and decodes it with the platform default charset; on a read
	 * error the stream is closed, the failure logged and "" returned.
	 */
	public static String readRawData(Context ctx, int rawResourceId) {
		InputStream inputStream = ctx.getResources().openRawResource(
				rawResourceId);
		ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
		int ctr;
		try {
			ctr = inputStream.read();
			while (ctr != -1) {
				byteArrayOutputStream.write(ctr);
				ctr = inputStream.read();
			}
			inputStream.close();
		}
		catch (IOException e) {
			try {
				inputStream.close();
			}
			catch (Exception e1) {
			}
			log("Erro ao ler 'raw' ID:" + rawResourceId);
			return "";
		}
		return byteArrayOutputStream.toString();
	}

	/**
	 * Returns null when loading fails; setting getters that wrap the lookup in try end in their
	 * default value when that happens.
	 */
	public static Properties getProperties(Context ctx, int id) {

		Properties properties = new Properties();
		InputStream inputStream = ctx.getResources().openRawResource(id);

		try {
			properties.load(inputStream);
			inputStream.close();
		}
		catch (IOException e) {
			try {
				inputStream.close();
			}
			catch (Exception e1) {
			}
			return null;
		}
		return properties;
	}

	/**
	 * Month first, as MM/dd/yyyy, unlike the day-first formats elsewhere in this class.
	 */
	public static String getWebServiceDate(Date data) {
		if (data == null)
			return null;
		SimpleDateFormat sdf = (SimpleDateFormat) SimpleDateFormat.getInstance();
		sdf.applyPattern("MM/dd/yyyy");
		return sdf.format(data);
	}

	public static String getWebServiceDateTime(Date data) {
		if (data == null)
			return null;
		SimpleDateFormat sdf = (SimpleDateFormat) SimpleDateFormat.getInstance();
		sdf.applyPattern("MM/dd/yyyy HH:mm:ss");
		return sdf.format(data);

	}

	/**
	 * Trims both ends and collapses each run of two or more spaces into one, so "  a   b " becomes
	 * "a b"; tabs and other whitespace inside are left alone.
	 */
	public static String condense(String original) {
		original = original.trim(); // used to strip off blanks at the
									// beginning and ending of the string

		// the only thing left now is to replace the ones in the middle
		return original.replaceAll(" {2,}", " ");
	}

	/**
	 * DecimalFormat.getInstance takes separators from the default locale, so 1234.5 prints
	 * "1,234.50" in English locales and "1.234,50" in Brazilian Portuguese. The symbol is prefixed
	 * with a space when present; a null value or a formatting error yields null. The Float
	 * overload below works the same way.
	 */
	public static String formatarMoeda(Double valor, String simbolo) {
		if (valor == null)
			return null;
		try {
			DecimalFormat dfm = (DecimalFormat) DecimalFormat.getInstance();
			dfm.applyPattern("#,###,##0.00");
			if (ehVazio(simbolo)) {
				return dfm.format(valor);
			}
			else {
				return simbolo + " " + dfm.format(valor);
			}
		}
		catch (Exception e) {
			return null;
		}
	}

	public static String formatarMoeda(Float valor, String simbolo) {
		if (valor == null)
			return null;
		try {
			DecimalFormat dfm = (DecimalFormat) DecimalFormat.getInstance();
			dfm.applyPattern("#,###,##0.00");
			if (ehVazio(simbolo)) {
				return dfm.format(valor);
			}
			else {
				return simbolo + " " + dfm.format(valor);
			}
		}
		catch (Exception e) {
			return null;
		}
	}

	/**
	 * Parses XML text into a DOM Document, turning off external general and parameter entities
	 * where the parser accepts those features; a parser that rejects them is used with its
	 * defaults. Configuration, structure and I/O errors are logged and give null.
	 */
	public static Document XMLfromString(String xml) {

		Document doc = null;
		DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
		// desabilita entidades externas quando o parser permitir
		try {
			dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
			dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		}
		catch (ParserConfigurationException e) {
			// parser sem suporte a essas opções
		}
		try {

			DocumentBuilder db = dbf.newDocumentBuilder();
			InputSource is = new InputSource();
			is.setCharacterStream(new StringReader(xml));
			doc = db.parse(is);

		}
		catch (ParserConfigurationException e) {
			Log.e(Util.TAG, "XML parse error: " + e.getMessage());
			return null;
		}
		catch (SAXException e) {
			Log.e(Util.TAG, "Wrong XML file structure: " + e.getMessage());
			return null;
		}
		catch (IOException e) {
			Log.e(Util.TAG, "I/O exeption: " + e.getMessage());
			return null;
		}

		return doc;
	}

	/**
	 * Reads the text of the first child of the last node; an empty list asks for index -1, which
	 * ends in null through the catch of the overload.
	 */
	public static String getSafeXmlElement(NodeList nodeList) {
		return getSafeXmlElement(nodeList, (nodeList.getLength() - 1)); 
	}

	/**
	 * Any missing node or child surfaces as an exception and is returned as null.
	 */
	public static String getSafeXmlElement(NodeList nodeList, int desloc) {
		try {
			return nodeList.item(desloc).getFirstChild().getNodeValue();
		}
		catch (Exception e) {
			return null;
		}
	}

	/**
	 * Treats the digits of valor as cents: "12345" becomes 123.45 and prints as the symbol, a
	 * space and "123.45" or "123,45" depending on locale. Non-digits are removed first, so an
	 * already formatted "R$ 1.234,56" re-parses as 1234.56. No digits, or more than fit in a long,
	 * give 0.
	 */
	public static CharSequence formatEditTextValor(String valor, String simbolo) {

		valor = extractOnlyNumbers(valor);
		Double dValor = 0.0;
		if (ehNumeroValido(valor)) {
			// Dividing by 100 places the last two digits after the decimal separator.
			dValor = Double.parseDouble(valor) / 100.00;
		}

		try {
			DecimalFormat dfm = (DecimalFormat) DecimalFormat.getInstance();
			dfm.applyPattern("#,###,###,##0.00");
			return simbolo + " " + dfm.format(dValor);
		}
		catch (Exception e) {
			return simbolo + " 0,00";
		}
	}

	/**
	 * Also reads valor as cents, but parses it directly with parseDouble, so "1234" gives 12.34;
	 * text that does not parse shows the symbol followed by " -----".
	 */
	public static String formatValorRelatorio(String valor, String simbolo) {

		Double dValor = 0.0;
		try {
			dValor = Double.parseDouble(valor) / 100.00;

			DecimalFormat dfm = (DecimalFormat) DecimalFormat.getInstance();
			dfm.applyPattern("#,###,###,##0.00");
			return simbolo + " " + dfm.format(dValor);
		}
		catch (Exception e) {
			return simbolo + " -----";
		}
	}

	/**
	 * Keeps only ASCII digits in their original order; null input throws.
	 */
	public static String extractOnlyNumbers(String str) {

		StringBuffer buffer = new StringBuffer();
		for (int i = 0; i < str.length(); i++) {
			char c = str.charAt(i);
			if (c >= '0' && c <= '9')
				buffer.append(c);
		}
		return buffer.toString();
	}

	public static String getCommMsgErro(String msgErro) {
		if (!ehVazio(msgErro)) {
			return msgErro;
		}
		else
			return "";
	}

	/**
	 * Null becomes zero; the value is printed with two decimals and default-locale separators, so
	 * 1234.5 gives "1,234.50" or "1.234,50".
	 */
	public static String formatBigDecimal(BigDecimal num) {
		String valorFormatado;
		if (num == null || ehVazio(num.toString())) {
			num = new BigDecimal(0);
		}
		num = num.multiply(new BigDecimal(100));
		DecimalFormat dfm = (DecimalFormat) DecimalFormat.getInstance();
		dfm.applyPattern("#,###,###,##0.00");
		valorFormatado = dfm.format(num.doubleValue() / 100);

		return valorFormatado;
	}

	public static boolean isEmailValido(String email) {
		if (ehVazio(email)) return false;
		return email.matches("[a-zA-Z0-9._-]+@[a-z]+(\\.+[a-z]+)+");
		
	}

	/**
	 * Reads the digits of valor as cents, so "R$ 12,34" gives 12.34; text with no digits makes the
	 * BigDecimal constructor throw NumberFormatException. Division by 100 is always exact, so it
	 * cannot fail on a non-terminating decimal.
	 */
	public static BigDecimal moneyToBigDecimal(String valor) {

		BigDecimal bigDecimal = new BigDecimal(extractOnlyNumbers(valor));

		return bigDecimal.divide(new BigDecimal(100));
	}

	/**
	 * Null coordinates, or both within 0.01 degrees of zero, count as invalid; a point with only
	 * one coordinate near zero is accepted.
	 */
	public static boolean invalidPosition(Double longitude, Double latitude) {
		if (longitude == null || latitude == null || (longitude > -0.01 && longitude < 0.01 && latitude > -0.01 && latitude < 0.01)) {
			return true;
		}
		else
			return false;
	}

	public static boolean invalidPosition(GPSDataObj posicao) {
		if (posicao != null) {
			return invalidPosition(posicao.getLongitude(), posicao.getLatitude());
		}
		else
			return true;
	}

	/**
	 * Haversine distance in metres; note the parameter order, both longitudes before both
	 * latitudes. Either point failing invalidPosition gives 0.0. One degree of latitude along a
	 * meridian gives c of about 0.017453 radians, about 69.09 miles and about 111,170 metres.
	 */
	public static Double calcularDistanciaMetrosByLongLat(Double startLon, Double endLon, Double startLat, Double endLat){
		Double ret;
		if (invalidPosition(startLon, startLat) || invalidPosition(endLon, endLat)) {
			ret = 0.0;
		} else {
			// Calculate distance
			double dLat = Math.toRadians((endLat - startLat));
			double dLon = Math.toRadians((endLon - startLon));

			double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
					+ Math.cos(Math.toRadians(startLat))
					* Math.cos(Math.toRadians(endLat)) * Math.sin(dLon / 2)
					* Math.sin(dLon / 2);

			double c = 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
			double dist = EARTH_RADIUS * c;

			// Converts miles to metres.
			dist = dist * 1609;

			ret = new Double(dist);
		}
		return ret;
	}

	/**
	 * Describes the time since previousTime as days, hours and minutes, dropping zero parts and
	 * seconds. For a gap of 90,061,000 ms the day step leaves 3,661,000, the hour step leaves
	 * 61,000 and the minute step adds 1, giving "1 dia, 1 hora, 1 minuto, ", which is trimmed and
	 * then has its last comma replaced by the and string. Gaps under a minute, or negative, give
	 * "0" and the minutes label.
	 */
	public static String getFormatedGapTimeFromNow(Context ctx,
			long previousTime) {
		Resources resources = ctx.getResources();

		long gap = System.currentTimeMillis() - previousTime;
		if (gap < 60000 || gap < 0)
			return "0 " + resources.getString(R.string.minutos);

		StringBuilder stringGap = new StringBuilder();

		// Comparisons are strict, so a gap of exactly one hour is not counted as an hour and falls
		// through to "60" minutes.
		if (gap > 86400000) { // maior que 1 dia
			int diasGap = (int) (gap / 86400000);
			gap = gap - (diasGap * 86400000L);

			stringGap.append(diasGap + " ");

			if (diasGap == 1) {
				stringGap.append(resources.getString(R.string.dia));
			}
			else {
				stringGap.append(resources.getString(R.string.dias));
			}
			stringGap.append(", ");
		}

		if (gap > 3600000) { // maior que uma hora
			int horasGap = (int) (gap / 3600000);
			gap = gap - (horasGap * 3600000L);

			stringGap.append(horasGap + " ");

			if (horasGap == 1) {
				stringGap.append(resources.getString(R.string.hora));
			}
			else {
				stringGap.append(resources.getString(R.string.horas));
			}
			stringGap.append(", ");
		}

		if (gap > 60000) { // maior que 1 minuto
			int minutosGap = (int) (gap / 60000);
			stringGap.append(minutosGap + " ");

			if (minutosGap == 1) {
				stringGap.append(resources.getString(R.string.minuto));
			}
			else {
				stringGap.append(resources.getString(R.string.minutos));
			}
			stringGap.append(", ");
		}

		// atualiza a label "tempo"
		String strGap = stringGap.toString().substring(0, stringGap.length() - 2);

		// Joins the last two parts with the and word, so "1 dia, 1 hora, 1 minuto" becomes "1 dia,
		// 1 hora e 1 minuto" when that string holds "e"; a single part has no comma and is left as
		// is.
		int index = strGap.lastIndexOf(",");
		if (index >= 0)
			strGap = strGap.substring(0, index) + " "
					+ resources.getString(R.string.and)
					+ strGap.substring(index + 1);

		return strGap;
	}

	/**
	 * Takes metres: 1000 and above print as kilometres with at most one decimal, so 1500 gives
	 * "1.5 Km"; 1 to 999 print whole metres; below 1 prints centimetres, so 0.25 gives "25 cm".
	 * Separators follow the default locale, and a null distance throws when unboxed.
	 */
	public static String getDistanciaFormatada(Double distancia) {
		String dist;

		DecimalFormat dfm = (DecimalFormat) DecimalFormat.getNumberInstance();

		if (distancia >= 1000) {
			distancia = distancia / 1000;
			dfm.applyPattern("#,###.#");
			dist = "Km";
		}
		else if (distancia >= 1) {
			dfm.applyPattern("###");
			dist = "m";
		}
		else {
			distancia = distancia * 100;
			dfm.applyPattern("###");
			dist = "cm";
		}

		return dfm.format(distancia) + " " + dist;
	}

	/**
	 * The view's tag holds its checked state as a Boolean; a missing tag counts as false, so the
	 * first call shows the checked image and stores true.
	 */
	public static void atualizarCheckbox(ImageView botao) {
		if (botao.getTag() == null) {
			botao.setTag(false);
		}
		Boolean flag = (!((Boolean) botao.getTag()));
		if (flag) {
			botao.setImageResource(android.R.drawable.checkbox_on_background);
		}
		else {
			botao.setImageResource(android.R.drawable.checkbox_off_background);
		}
		botao.setTag(flag);
	}

	/**
	 * Takes kilometres: 1 and above print with one decimal, so 12.34 gives "12.3"; below 1 prints
	 * whole metres, so 0.456 gives "456". No unit is appended, and null counts as 0, printing "0".
	 */
	public static String formatarKilometragem(Double kilometragem) {

		if (kilometragem == null || ehVazio(kilometragem.toString())) {
			kilometragem = 0.0;
		}

		DecimalFormat dfm = (DecimalFormat) DecimalFormat.getInstance();
		int multiplicador = 1;

		if (kilometragem >= 1) {
			dfm.applyPattern("#,##0.0");
		}
		else {
			multiplicador = 1000;
			dfm.applyPattern("###");
		}

		return dfm.format(kilometragem * multiplicador);
	}

	/**
	 * Accepts 10 to 12 characters that Long.parseLong accepts.
	 */
	public static boolean validarTelefone(String telefone) {
		if (ehVazio(telefone))
			return false;

		if (ehNumeroValido(telefone) && (telefone.length() > 9)
				&& (telefone.length() < 13))
			return true;
		else
			return false;
	}

	/**
	 * Whole minutes by truncation, so "125" gives "2" and "59" gives "0"; invalid text, and
	 * numbers too large for an int, give "??".
	 */
	public static String transformaSegundosEmMinutos(String tempoSegundos) {
		String tempo = "";
		try {
			if (!Util.ehNumeroValido(tempoSegundos)) {
				tempo = "??";
			}
			else {
				int segundos = Integer.parseInt(tempoSegundos);
				tempo = String.valueOf(segundos / 60);
			}
		}
		catch (Exception e) {
			tempo = "??";
		}
		return tempo;
	}

	public static String formataTempo(Context ctx, String tempo) {
		if (!Util.ehNumeroValido(tempo)) {
			return "";
		}
		return formataTempo(ctx, Integer.parseInt(tempo));
	}

	/**
	 * Takes seconds: zero or less gives "". 3725 seconds are 62 minutes, so 1 hour and 2 minutes,
	 * giving "1" plus the h string, a space, "2" and the min string. Any positive value under 60
	 * seconds is shown as one minute, and exact hours show no minutes part.
	 */
	public static String formataTempo(Context ctx, Integer tempo) {

		if (tempo < 0.1) {
			return "";
		}

		Integer hora = 0;
		// Integer division drops leftover seconds, so 119 seconds count as 1 minute.
		Integer minutos = tempo / 60;

		hora = (minutos / 60);
		String label = "";

		if (hora > 0) {
			label = (hora) + ctx.getResources().getString(R.string.h);
			minutos = minutos - (hora * 60);
		}
		if (minutos > 0) {
			label = label + (!Util.ehVazio(label) ? " " : "") + (minutos)
					+ ctx.getResources().getString(R.string.min);
		}

		// Caso o tempo seja abaixo de um minuto, porem seja maior que 0.
		if (minutos == 0 && hora == 0) {
			label = "1" + ctx.getResources().getString(R.string.min);
		}
		return label;
	}

	/**
	 * JPEG at quality 90 on the 0 to 100 scale.
	 */
	public static byte[] getJpegBytes(Bitmap bmp) {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		bmp.compress(Bitmap.CompressFormat.JPEG, 90 /* 0-ignored, 100-maximum */, baos);
		return baos.toByteArray();
	}

	/**
	 * decodeByteArray returns null when the bytes are not a decodable image.
	 */
	public static Bitmap getBitmapFromBlob(byte[] arquivo) {
		if (arquivo == null)
			return null;
		return BitmapFactory.decodeByteArray(arquivo, 0, arquivo.length);
	}

	/**
	 * Reads year and month from the first seven characters, laid out as yyyy-MM, and returns the
	 * month name, a comma and the year with the first letter uppercased; shorter or unparsable
	 * input gives "".
	 */
	public static String formataMesAno(String ano_mes_str) {
		if (ehVazio(ano_mes_str) || ano_mes_str.length() < 7) {
			return "";
		}
		else {
			try {

				ano_mes_str = ano_mes_str.substring(0, 7);

				Calendar cal = Calendar.getInstance(new Locale("pt", "BR"));
				cal.set(Integer.parseInt(ano_mes_str.substring(0, 4)),
						Integer.parseInt(ano_mes_str.substring(5, 7)) - 1, 1);

				SimpleDateFormat dateFormat = (SimpleDateFormat) SimpleDateFormat
						.getInstance();
				// Only the calendar comes from the pt-BR instance; month names still come from the
				// formatter's default-locale symbols.
				dateFormat.setCalendar(cal);
				dateFormat.applyPattern("MMMM, yyyy");
				ano_mes_str = dateFormat.format(cal.getTime());
				return ano_mes_str.substring(0, 1).toUpperCase()
						+ ano_mes_str.substring(1);
			}
			catch (Exception e) {
				return "";
			}
		}
	}

	/**
	 * Cuts fixed positions out of "yyyy-MM-dd HH:mm" text: characters 8-9 and 5-6 become
	 * day/month, then a line break, the hour, "h" and the minute. Text long enough for the date
	 * but missing the time makes substring throw, which the catch turns into "".
	 */
	public static String formataDiaMesHoraMinuto(String data_hora_str) {
		if (ehVazio(data_hora_str) || data_hora_str.length() < 10) {
			return "";
		}
		else {
			try {
				return data_hora_str.substring(8, 10) + "/"
						+ data_hora_str.substring(5, 7) + "\n"
						+ data_hora_str.substring(11, 13) + "h"
						+ data_hora_str.substring(14, 16);
			}
			catch (Exception e) {
				return "";
			}
		}
	}

	/**
	 * Re-formats SQL date-time text as day, "de", the default-locale abbreviated month, a bullet
	 * with spaces around it and the time; unparsable text gives "".
	 */
	public static String formataDataHoraExtrato(String dataFormatoSql) {
		SimpleDateFormat dateFormat = new SimpleDateFormat(
				"yyyy-MM-dd HH:mm:ss");
		Date date;
		try {
			date = dateFormat.parse(dataFormatoSql);
		}
		catch (Exception e) {
			return "";
		}
		SimpleDateFormat formatoData = new SimpleDateFormat(
				"dd 'de' MMM ' • ' HH:mm");
		return formatoData.format(date);
	}

	/**
	 * Today's date as yyyy-MM-dd in the device time zone; the pattern given to the constructor is
	 * replaced before use.
	 */
	public static String getDataDiaHoje() {
		try {
			SimpleDateFormat dateFormat = new SimpleDateFormat(
					"yyyy-MM-dd HH:mm:ss");
			dateFormat.applyPattern("yyyy-MM-dd");
			return dateFormat.format(System.currentTimeMillis());
		}
		catch (Exception e) {
			return "";
		}
	}

	public static String formataDataHoraCorrentes() {
		try {
			SimpleDateFormat dateFormat = new SimpleDateFormat(
					"yyyy-MM-dd HH:mm:ss");
			dateFormat.applyPattern("yyyy-MM-dd HH:mm:ss");
			return dateFormat.format(new Date());
		}
		catch (Exception e) {
			return "";
		}
	}

	/**
	 * Formats epoch milliseconds in the device time zone; the next method does the same with the
	 * SQL pattern.
	 */
	public static String formataDataHora(long dataFormatoSql) {
		try {
			SimpleDateFormat dateFormat = (SimpleDateFormat) SimpleDateFormat
					.getDateTimeInstance();
			dateFormat.applyPattern("dd/MM/yyyy HH:mm:ss");

			return dateFormat.format(new Date(dataFormatoSql));
		}
		catch (Exception e) {
			return "";
		}
	}

	public static String formataDataHoraTimestamp(long dataFormatoSql) {
		try {
			SimpleDateFormat dateFormat = (SimpleDateFormat) SimpleDateFormat
					.getDateTimeInstance();
			dateFormat.applyPattern("yyyy-MM-dd HH:mm:ss");

			return dateFormat.format(new Date(dataFormatoSql));
		}
		catch (Exception e) {
			return "";
		}
	}

	/**
	 * Parses both SQL date-time strings and passes the absolute difference in seconds to
	 * formataTempo, so argument order does not matter; either string failing to parse gives "".
	 */
	public static String calcularTempoTotal(Context ctx,
			String dataInicio, String dataFim) {

		try {
			SimpleDateFormat dateFormat = (SimpleDateFormat) SimpleDateFormat
					.getInstance();
			dateFormat.applyPattern("yyyy-MM-dd HH:mm:ss");
			Date data1 = dateFormat.parse(dataInicio);
			Date data2 = dateFormat.parse(dataFim);

			long diferenca = data2.getTime() - data1.getTime();
			String tempo = Long.toString(Math.abs(diferenca / 1000));

			return formataTempo(ctx, tempo);
		}
		catch (Exception e) {
			return "";
		}
	}

	public static Locale getBrasilLocale() {
		return new Locale("pt", "BR");
	}

	/**
	 * Reads the resource on every call and ignores the environment override used by getURL.
	 */
	public static String getPropertiesURL(Context ctx) {
		final Properties properties = Util.getProperties(ctx, R.raw.url);
		return (String) properties.get("url");
	}

	/**
	 * Método para pegar a URL a ser utilizada
	 */
	public static String getURL(Context ctx) {
		// The URL is read once and kept; when EnvironmentUtil allows changing environment, a
		// non-empty override replaces it. The override is consulted only on this first read, until
		// limparDadosAmbientes resets the field.
		if (Util.url == null) {
			Util.url = (String) getProperties(ctx, R.raw.url).get("url");

			if (EnvironmentUtil.permiteAlterarAmbiente(ctx)) {
				String novoAmbiente = EnvironmentUtil.getEnvironmentUrl(ctx);
				if (!ehVazio(novoAmbiente)) {
					Util.url = novoAmbiente;
				}
			}
		}

		return Util.url;
	}

	/**
	 * Busca o número máximo de tentativas de comunicação com o servidor
	 */
	public static int getMaxCommRetries(Context ctx) {

		// 0 marks not loaded; a missing, non-numeric or unreadable maxretries falls back to 3.
		if (Util.maxCommRetries == 0) {
			try {
				Util.maxCommRetries = Integer.parseInt((String) getProperties(ctx, R.raw.url)
						.get("maxretries"));
			}
			catch (Exception e) {
				Util.maxCommRetries = 3;
			}
		}
		return Util.maxCommRetries;
	}

	public static Boolean getLoginCPF(Context ctx) {

		if (Util.loginCPF == null) {
			try {
				Properties properties = getProperties(ctx, R.raw.url);
				// new Boolean(String) is true only for "true" in any case, so a missing key or any
				// other text gives false; the same rule holds for the other flag getters below.
				Util.loginCPF = new Boolean((String) properties.get("logincpf"));
			}
			catch (Exception e) {
				Util.loginCPF = false;
			}
		}
		return Util.loginCPF;
	}

	public static Boolean getPermiteFakeGPS(Context ctx) {

		if (Util.fakeGPS == null) {
			try {
				Properties properties = getProperties(ctx, R.raw.url);
				Util.fakeGPS = new Boolean((String) properties.get("permitefakegps"));
			}
			catch (Exception e) {
				Util.fakeGPS = false;
			}
		}
		return Util.fakeGPS;
	}

	public static Boolean getCalcularVelocidadeGPS(Context ctx) {

		if (Util.calcularVelocidadeGPS == null) {
			try {
				Properties properties = getProperties(ctx, R.raw.url);
				Util.calcularVelocidadeGPS = new Boolean((String) properties.get("calcularvelocidadegps"));
			}
			catch (Exception e) {
				Util.calcularVelocidadeGPS = false;
			}
		}
		return Util.calcularVelocidadeGPS;
	}

	public static Boolean getIgnoraRoot(Context ctx) {

		if (Util.ignoraRoot == null) {
			try {
				Properties properties = getProperties(ctx, R.raw.url);
				Util.ignoraRoot = new Boolean((String) properties.get("ignoraroot"));
			}
			catch (Exception e) {
				Util.ignoraRoot = false;
			}
		}
		return Util.ignoraRoot;
	}

	/**
	 * The ignoraroot setting is checked on every call before the cached result. On first use the
	 * four checks all run, so each records its own findings in CrashUtil, and the combined result
	 * is cached for the process.
	 */
	public static boolean verificarRoot(Context ctx) {
		if (Util.getIgnoraRoot(ctx)) return false;

		if (Util.is_rooted == null) {
			boolean result1 = checkRootMethod1(ctx);
			boolean result2 = checkRootMethod2(ctx);
			boolean result3 = checkRootMethod3(ctx);
			boolean result4 = checkRootMethod4(ctx);
			Util.is_rooted = (result1 || result2 || result3 || result4);
		}
		return Util.is_rooted;
	}

	/**
	 * Build tags containing "test-keys" mean the system image was signed with test keys.
	 */
	private static boolean checkRootMethod1(Context ctx) {
		String buildTags = android.os.Build.TAGS;
		boolean result = (buildTags != null && buildTags.contains("test-keys"));
		if (result) {
			CrashUtil.logException(new Exception("Root detected: Test-keys tag found!"));
		}
		return result;
	}

	/**
	 * Reports the first listed su or Superuser path that exists, recording it in CrashUtil first.
	 */
	private static boolean checkRootMethod2(Context ctx) {
		String[] paths = { "/system/app/Superuser.apk", "/sbin/su",
				"/system/bin/su", "/system/xbin/su",
				"/data/local/xbin/su", "/data/local/bin/su",
				"/system/sd/xbin/su", "/system/bin/failsafe/su",
				"/data/local/su", "/su/bin/su" };
		for (String path : paths) {
			File suFile = new File(path);
			if (suFile.exists()) {
				CrashUtil.setString("path", path);
				CrashUtil.logException(new Exception("Root detected: Forbidden directory found"));
				return true;
			}
		}
		return false;
	}

	/**
	 * Walks launcher activities and flags a package whose name contains one of the listed
	 * fragments, unless it also contains "machine". A package not flagged that way is still
	 * flagged if getApplicationInfo cannot find it although the launcher query listed it. The loop
	 * stops at the first flag.
	 */
	private static boolean checkRootMethod3(Context ctx) {
		String[] knownRootAppsPackages = new String[]{".supersu",".rootcloak",".xposed",".superuser" };

		final Intent intent = new Intent(Intent.ACTION_MAIN, null);
		intent.addCategory(Intent.CATEGORY_LAUNCHER);
		final List<ResolveInfo> list = ctx.getPackageManager().queryIntentActivities(intent, 0);

		PackageManager manager = ctx.getPackageManager();
		String packageStr = null;
		boolean ret = false;

		for(ResolveInfo info : list){
			packageStr = info.activityInfo.packageName;

			for (String illegal : knownRootAppsPackages) {
				if (packageStr.contains(illegal) && !packageStr.contains("machine")) {
					CrashUtil.setString("app_package", packageStr);
					CrashUtil.setString("substring", illegal);
					CrashUtil.logException(new Exception("Root detected: Forbidden package substring found"));
					ret = true;
					break;
				}
			}
			if (!ret) {
				try {
					manager.getApplicationLabel(manager.getApplicationInfo(packageStr, PackageManager.GET_META_DATA));
				} catch (PackageManager.NameNotFoundException e) {
					ret = true;
					CrashUtil.setString("app_package", packageStr);
					CrashUtil.logException(new Exception("Root detected: " + e.getMessage()));
					break;
				}
			} else {
				break;
			}
		}
		return ret;
	}

	/**
	 * Runs which su; any output line means an su binary is on the path. Any failure, such as which
	 * itself being absent, counts as not rooted, and the process is destroyed in every case.
	 */
	private static boolean checkRootMethod4(Context ctx) {
		Process process = null;
		try {
			process = Runtime.getRuntime().exec(new String[] { "/system/xbin/which", "su" });
			BufferedReader in = new BufferedReader(new InputStreamReader(process.getInputStream()));
			if (in.readLine() != null) {
				return true;
			}
			return false;
		} catch (Throwable t) {
			return false;
		} finally {
			if (process != null) process.destroy();
		}
	}

	public static Boolean getLocationDebug(Context ctx) {
		if (Util.locationDebug == null) {
			try {
				Properties properties = getProperties(ctx, R.raw.url);
				Util.locationDebug = new Boolean((String) properties.get("locationdebug"));
			}
			catch (Exception e) {
				Util.locationDebug = false;
			}
		}
		return Util.locationDebug;
	}

	/**
	 * A missing key leaves the field null, so the file is read again on the next call; a load
	 * failure caches "".
	 */
	public static String getValorConfirmacao(Context ctx) {

		if (Util.vlConfirm == null) {
			try {
				Properties properties = getProperties(ctx, R.raw.url);
				Util.vlConfirm = (String) properties.get("valorconfirmacao");
			}
			catch (Exception e) {
				Util.vlConfirm = "";
			}
		}
		return Util.vlConfirm;
	}

	/**
	 * Same caching and environment override as getURL, reset by limparDadosAmbientes.
	 */
	public static String getAppKey(Context ctx) {
		if (Util.appKey == null) {
			Util.appKey = (String) getProperties(ctx, R.raw.url).get("appkey");

			if (EnvironmentUtil.permiteAlterarAmbiente(ctx)) {
				String novoAmbiente = EnvironmentUtil.getEnvironmentAppKey(ctx);
				if (!ehVazio(novoAmbiente)) {
					Util.appKey = novoAmbiente;
				}
			}
		}

		return Util.appKey;
	}

	/**
	 * Clears only url, appKey and the HTTP client's URL; the other cached settings keep their
	 * values.
	 */
	public static void limparDadosAmbientes() {
		Util.appKey = null;
		Util.url = null;
		CoreCommOkHttp.limparUrl();
	}

	/**
	 * Uses the platform's Patterns.EMAIL_ADDRESS, which accepts more forms than isEmailValido;
	 * null input throws.
	 */
	public static boolean ehEmailValido(String emailStr) {
		Matcher matcher = Patterns.EMAIL_ADDRESS.matcher(emailStr);
		return matcher.matches();
	}

	/**
	 * Normalizes a number typed in the device locale to two decimals with a dot: in Brazilian
	 * Portuguese "1.234,5" parses to 1234.5 and returns "1234.50". NumberFormat.parse reads a
	 * leading number and ignores the rest, so "12abc" gives "12.00".
	 */
	public static String formatValue(String value) {
		if(ehVazio(value))
			return null;
		try {
			NumberFormat f = NumberFormat.getNumberInstance();  // Get system locale
			Double d = f.parse(value).doubleValue();
			return String.format(Locale.ROOT, "%.2f", d);

		}	catch (Throwable e){
			CrashUtil.log("ERRO AO TRATAR VALOR: " + value);
			CrashUtil.logException(e);
			// Fallback for text the locale cannot parse: if a comma exists and the first comma is
			// after the first dot, or there is no dot, dots are taken as grouping and commas as
			// the decimal mark, so "R$ 1.234,5" becomes "R$ 1234.5"; otherwise the text is
			// returned as is.
			int indexPonto = value.indexOf('.');
			int indexVirgula = value.indexOf(',');
			if (indexVirgula != -1 && indexVirgula >= indexPonto) {
				return value.replace(".", "").replace(",", ".");
			}
			return value;
		}

	}

	/**
	 * Day, "de", full month name, "de" and year in the default locale, uppercased; unparsable text
	 * gives "".
	 */
	public static String getDataExtenso(String dataFormatoSql) {
		SimpleDateFormat dateFormat = new SimpleDateFormat(
				"yyyy-MM-dd HH:mm:ss");
		Date date;
		try {
			date = dateFormat.parse(dataFormatoSql);
		}
		catch (Exception e) {
			return "";
		}

		dateFormat.applyPattern("dd 'de' MMMM 'de' yyyy");
		return dateFormat.format(date).toUpperCase();

	}

	public static String getDataFormatada(String dataFormatoSql) {
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
		Date date;
		try {
			date = dateFormat.parse(dataFormatoSql);
		}
		catch (Exception e) {
			return "";
		}

		dateFormat.applyPattern("dd/MM/yyyy");
		return dateFormat.format(date);

	}
	/**
	 * Only the month name of a yyyy-MM-dd string, first letter uppercased.
	 */
	public static String getDataMesExtenso(String dataFormatoSql) {
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
		Date date;
		try {
			date = dateFormat.parse(dataFormatoSql);
		}
		catch (Exception e) {
			return "";
		}

		dateFormat.applyPattern("MMMM");
		String mesAno = dateFormat.format(date);
		return mesAno.substring(0,1).toUpperCase() + mesAno.substring(1);

	}

	public static String getDataHoraFormatada(String dataFormatoSql) {
		SimpleDateFormat dateFormat = new SimpleDateFormat(
				"yyyy-MM-dd HH:mm:ss");
		Date date;
		try {
			date = dateFormat.parse(dataFormatoSql);
		}
		catch (Exception e) {
			return "";
		}
		SimpleDateFormat formatoData = new SimpleDateFormat(
				"dd/MM/yyyy - HH:mm");
		return formatoData.format(date);
	}

	public static String getHoraFormatada(String dataFormatoSql) {
		SimpleDateFormat dateFormat = new SimpleDateFormat(
				"yyyy-MM-dd HH:mm:ss");
		Date date;
		try {
			date = dateFormat.parse(dataFormatoSql);
		}
		catch (Exception e) {
			return "";
		}
		SimpleDateFormat formatoData = new SimpleDateFormat(
				"HH:mm");
		return formatoData.format(date) + "hs";
	}

	public static String getDataFormatadaAbrev(String dataFormatoSql) {
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
		Date date;
		try {
			date = dateFormat.parse(dataFormatoSql);
		}
		catch (Exception e) {
			return "";
		}

		SimpleDateFormat formatoData = new SimpleDateFormat("dd 'de' MMM");
		return formatoData.format(date);
	}

	/**
	 * Returns tags unchanged when newTag is blank or, once trimmed, already present; otherwise a
	 * copy with newTag appended as given, untrimmed. The duplicate test is case-sensitive and a
	 * null newTag throws.
	 */
	public static String[] addend (String[] tags, String newTag){
		String [] ret = new String[tags.length + 1];
		if(newTag.toString().trim().equalsIgnoreCase("") || Arrays.asList(tags).contains(newTag.toString().trim()))
			return tags;
		System.arraycopy(tags, 0, ret, 0, tags.length);
		ret[tags.length] = newTag;
		Log.e("emails novo",ret[tags.length] );
		return ret;
	}

	/**
	 * Copy without the first element; an empty array is returned itself.
	 */
	public static String[] removeFirstItem(String[] tags){

		int tamanhoOriginal = tags.length;

		if(tamanhoOriginal == 0)
			return tags;

		String [] ret = new String[tamanhoOriginal - 1];
		for(int i = 0; i < tamanhoOriginal - 1; i++){
			ret[i] = tags[i+1];
		}

		return ret;
	}

	/**
	 * android.text.format.Time codes: %k is the 24-hour hour padded with a space rather than a
	 * zero, and %y is a two-digit year.
	 */
	public static String getCurrentDate(){
		final Time dateTime = new Time(Time.getCurrentTimezone());
		dateTime.setToNow();
		return dateTime.format("%d/%m/%y %k:%M:%S");
	}

	public static String getCurrentDateDayOnly(){
		final Time dateTime = new Time(Time.getCurrentTimezone());
		dateTime.setToNow();
		return dateTime.format("%d/%m/%y");
	}

	public static String getCurrentYear(){
		Date now = new Date(System.currentTimeMillis());
		return new SimpleDateFormat("yyyy").format(now);
	}

	public static String getCurrentMonth(){
		Date now = new Date(System.currentTimeMillis());
		return new SimpleDateFormat("MM").format(now);
	}

	/**
	 * @return intervalo em minutos
	 */
	public static long getDateDiffMinutes(String dataFuturo, String dataProsterior) {
		// First minus second in whole minutes, truncated toward zero, so the result is negative
		// when the first is earlier; kk reads hours 1 to 24, and either string failing to parse
		// gives 0.
		Date dFuturo = getDateFromString(dataFuturo, "dd/MM/yyyy kk:mm:ss");
		Date dProsterior =  getDateFromString(dataProsterior, "dd/MM/yyyy kk:mm:ss");
		if (dFuturo == null || dProsterior == null) return 0;

		return (dFuturo.getTime() - dProsterior.getTime())/(60 * 1000);
	}

	/**
	 * Retorna o params da string de erro da validação
	 */
	public static String getValidationErrorParams(String errorMessage) {
		// Expects "params - message" with exactly one " - " separator; "a - b - c" and text
		// without it give null.
		if (!ehVazio(errorMessage)) {
			String[] msg = errorMessage.split(" - ");
			if (msg.length == 2) {
				return msg[0];
			}
		}
		return null;
	}

	/**
	 * No empty check here, so errorMessage must not be null.
	 */
	public static String getValidationErrorMessage(String errorMessage) {
		String[] msg = errorMessage.split(" - ");
		if (msg.length == 2) {
			return msg[1];
		}
		return null;
	}

	/**
	 * Updates the ongoing notification of the polling service when it exists; errors are dropped
	 * so callers are not interrupted.
	 */
	public static void showIconStatusBar(Context ctx, String message) {
		if ( MessageController.getInstance(ctx).getPollingService() != null) {
			try {
				MessageController.getInstance(ctx).getPollingService().updateNotification(message);
			}catch (Exception e){

			}
		}
	}

	/**
	 * Display an Android notification containing a short message.
	 * 
	 * @param ctx
	 *            The context under which to run the application.
	 * @param message
	 *            The text of the notification.
	 * @param id
	 *            id of the message, used to ensure messages don't
	 *            override each other.
	 */
	public static void showNotification(Context ctx, String message, int id) {
		// Uses the app name as title and the default notification sound.
		showNotification(ctx, ctx.getResources().getString(R.string.app_name), message, id);
	}

	public static void showNotification(Context ctx, String title,
			String message, int id) {
		showNotification(ctx, title, message, id, RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));
	}

	/**
	 * Tapping opens MainTaxistaActivity in a fresh task, clearing the existing one, with the
	 * INTENT_GOTO_MAP_SCREEN extra set. The small icon follows the configured flag type, executive
	 * checked before mototaxi.
	 */
	public static void showNotification(Context ctx, String title,
										String message, int id, Uri alarmSound) {
		Intent it = new Intent(ctx,MainTaxistaActivity.class);
		it.putExtra(Util.INTENT_GOTO_MAP_SCREEN, true);
		// Enviado para o MainTaxistaActivity para descartar intent e abrir main
		// (via corridas->main)
		// caso o app esteja em 2o plano.
		it.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		it.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
		int icon;

		if (Util.isTaxiExecutivo(ctx)){
			icon = R.drawable.ic_carro_white_24;
		}
		else if (Util.isMotoTaxi(ctx)){
			icon = R.drawable.ic_moto_machine_white_24;
		}
		else{
			icon = R.drawable.ic_taxi_white_24;
		}


		// Request code 0 with FLAG_UPDATE_CURRENT means every notification from here shares one
		// PendingIntent, whose extras are replaced by the latest call.
		PendingIntent contentIntent = PendingIntent.getActivity(ctx, 0, it,
				PendingIntent.FLAG_UPDATE_CURRENT);


		NotificationCompat.Builder n = new NotificationCompat.Builder(ctx,
				NOTIFICATION_CHANNEL_ID)
				.setContentTitle(title)
				.setContentText(message)
				.setSmallIcon(icon)
				.setLargeIcon(BitmapFactory.decodeResource(ctx.getResources(),
						R.drawable.ic_launcher))

				.setDefaults(Notification.DEFAULT_VIBRATE
						| Notification.DEFAULT_LIGHTS)
				.setSound(Uri.parse("android.resource"
						+ "://" + ctx.getPackageName() + "/2131689501"))
				.setTicker(message)
				.setPriority(Notification.PRIORITY_HIGH)
				.setStyle(new NotificationCompat.BigTextStyle().bigText(message))
				.setWhen(System.currentTimeMillis())
				.setSound(alarmSound)
				.setAutoCancel(true)
				.setContentIntent(contentIntent);
		NotificationManager nm = (NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE);

		// Posting with an id already shown replaces that notification instead of adding another.
		nm.notify(id, n.build());
	}

	public static void hideNotification(Context ctx, int id) {
		NotificationManager nm = (NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE);
		nm.cancel(id);
	}


	/**
	 * NameNotFoundException is the not-installed signal.
	 */
	public static boolean isAppInstalled(Context ctx, String packageName) {
		PackageManager pm = ctx.getPackageManager();
		boolean installed = false;
		try {
			pm.getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);
			installed = true;
		} catch (PackageManager.NameNotFoundException e) {
			installed = false;
		}
		return installed;
	}

	public static boolean isWazeInstalled(Context ctx) {
		PackageManager pm = ctx.getPackageManager();
		boolean installed = false;
		try {
			pm.getPackageInfo("com.waze", 0);
			installed = true;
		} catch (PackageManager.NameNotFoundException e) {
			installed = false;
		}
		return installed;
	}

	/**
	 * Either of two Maps package names counts as installed.
	 */
	public static boolean isMapsInstalled(Context ctx) {
		PackageManager pm = ctx.getPackageManager();
		try {
			pm.getPackageInfo("com.google.android.apps.maps", 0);
			return true;
		} catch (PackageManager.NameNotFoundException e) {

		}
		try {
			pm.getPackageInfo("com.google.android.apps.m4ps", 0);
			return true;
		} catch (PackageManager.NameNotFoundException e) {

		}
		return false;
	}

	/**
	 * The message travels in the "message" extra; the result is true when at least one registered
	 * receiver matched the action.
	 */
	public static boolean sendBroadcastForceLogout(Context ctx, String message){
		Util.dlog("A enviar broadcast de logout - " + message);
		Intent intent = new Intent(Util.FORCE_LOGOUT_BROADCAST_ACTION);
		intent.putExtra("message", message);
		return LocalBroadcastManager.getInstance(ctx)
				.sendBroadcast(intent);
	}

	public static void sendBroadcastTaxistasAtivos(Context ctx){
		Util.dlog("A enviar broadcast de atualização de taxistas ativos");
		Intent intent = new Intent(Util.TAXISTAS_ATIVOS_BROADCAST_ACTION);
		LocalBroadcastManager.getInstance(ctx)
				.sendBroadcast(intent);
	}

//Polígono e ponto são definidos pelo array de doubles: doublenome[x][y]
	public static boolean taxistaNaArea(double[][] polygon, double[] point) {//xpoly, ypoly are the x, y coordinates for polygon edges, points is x, y coordinate for the point
		// Ray casting: for each edge whose ends lie on opposite sides of the point's y, the x
		// where the edge meets that horizontal line is computed, and each crossing to the right of
		// the point flips the result, so an odd count means inside. For the square
		// (0,0),(0,2),(2,2),(2,0) and point (1,1), only the edge at x 2 lies to the right, giving
		// true. The side test guarantees the two y values differ, so the division never has a zero
		// denominator.
		int j = polygon.length-1, i;
		boolean node = false;
		for (i=0; i< polygon.length; i++) {
			if ((polygon[i][1]> point[1]) != (polygon[j][1]>point[1])) {
				if (point[0] < (polygon[j][0] - polygon[i][0]) * (point[1] - polygon[i][1]) / (polygon[j][1] - polygon[i][1]) + polygon[i][0]) {
					node=!node;
				}
			}
			j=i;
		}
		return node;
	}

	/**
	 * Uses the device's default language; anything other than English or Spanish gets the
	 * Portuguese text.
	 */
	public static String getMessageFromIdioma(String msgPt, String msgEn, String msgEs) {
		String idioma = Locale.getDefault().getLanguage();
		if (idioma.equals("en")) return msgEn;
		if (idioma.equals("es")) return msgEs;
		return msgPt;
	}


	/**
	 * Maps the one-letter payment code to its label, with unknown codes giving an empty label. A
	 * card number is shown alone when the label is empty, or as "label (number)". A positive
	 * discount wraps the text in corridaComDesconto, formatted with "#.##", so 10.0 shows as "10"
	 * and 12.5 as "12.5". Nothing to show gives null.
	 */
	public static String formatTipoPagamento(String tipoPagamento, String numeroCartao, Float desconto, Context context) {
		if (Util.ehVazio(tipoPagamento)) return null;
		switch (tipoPagamento){
			case "D": tipoPagamento = context.getString(R.string.dinheiro); break;
			case "C": tipoPagamento = context.getString(R.string.credito); break;
			case "B": tipoPagamento = context.getString(R.string.debito); break;
			case "T": tipoPagamento = context.getString(R.string.ticket); break;
			case "V": tipoPagamento = context.getString(R.string.voucher); break;
			case "W": tipoPagamento = context.getString(R.string.wappa); break;
			case "A": tipoPagamento = context.getString(R.string.cartaoApp); break;
			case "F": tipoPagamento = context.getString(R.string.faturado); break;
			case "P": tipoPagamento = context.getString(R.string.picpay); break;
			case "X": tipoPagamento = context.getString(R.string.pix); break;
			default: tipoPagamento = "";
		}
		String descricao;
		if(!Util.ehVazio(numeroCartao)) {
			descricao = numeroCartao;
			if(!Util.ehVazio(tipoPagamento)){
				descricao = String.format("%s (%s)", tipoPagamento, numeroCartao);
			}
		} else {
			descricao = tipoPagamento;
		}

		if (descricao.length() > 0) {
			if (desconto != null && desconto > 0) {
				descricao = context.getString(R.string.corridaComDesconto, descricao, new DecimalFormat("#.##").format(desconto));
			}
			return descricao;
		}
		else {
			return null;
		}

	}

	/**
	 * Removes a payment phrase built from the code, such as "Pgto por crédito", or "Pgto faturado"
	 * for invoiced rides; voucher and ticket phrases end with the card number in parentheses.
	 * Every occurrence is removed and the result trimmed. Cash and unknown codes leave the message
	 * untouched.
	 */
	public static String removerPagamentoDeAlerta(String msg, String tipoPagamento, String numeroCartao) {
		if (Util.ehVazio(msg)) return msg;
		String novoMsg = msg;
		String tipoPagamentoCorrida = null;
		if ("C".equals(tipoPagamento)) {
			tipoPagamentoCorrida = "crédito";
		}
		else if ("B".equals(tipoPagamento)) {
			tipoPagamentoCorrida = "débito";
		}
		else if ("T".equals(tipoPagamento)) {
			tipoPagamentoCorrida = "eTicket";
		}
		else if ("V".equals(tipoPagamento)) {
			tipoPagamentoCorrida = "Voucher";
		}
		else if ("W".equals(tipoPagamento)) {
			tipoPagamentoCorrida = "WAPPA";
		}
		else if ("A".equals(tipoPagamento)) {
			tipoPagamentoCorrida = "cartão app";
		}
		else if ("F".equals(tipoPagamento)) {
			tipoPagamentoCorrida = "faturado";
		}
		else if ("P".equals(tipoPagamento)) {
			// Picks whichever spelling the message itself uses.
			tipoPagamentoCorrida =  msg.contains("Picpay") ? "Picpay" : "PicPay";
		}
		else if ("X".equals(tipoPagamento)) {
			tipoPagamentoCorrida = "Pix";
		}

		if (tipoPagamentoCorrida != null) {
			if("F".equals(tipoPagamento))
				tipoPagamentoCorrida = "Pgto " + tipoPagamentoCorrida;
			else
				tipoPagamentoCorrida = "Pgto por " + tipoPagamentoCorrida;
			if (("V".equals(tipoPagamento) || "T".equals(tipoPagamento)))
				tipoPagamentoCorrida += " (" + numeroCartao + ")";

			novoMsg = novoMsg.replace(tipoPagamentoCorrida,"");
			return novoMsg.trim();
		}
		return msg;
	}

	/**
	 * Removes every "Categoria: " plus razaoSocial and trims; empty inputs return msg unchanged.
	 */
	public static String removerCategoriaDeAlerta(String razaoSocial, String msg) {
		if ((Util.ehVazio(razaoSocial)) || (Util.ehVazio(msg))) return msg;
		String category = "Categoria: " + razaoSocial;
		String novoMsg = msg.replace(category,"");
		return novoMsg.trim();
	}

	/**
	 * Fare: flag-fall value plus kilometres times the per-km rate plus a time charge, raised to
	 * the minimum. When the hourly stopped rate is positive the time charge is stopped minutes
	 * times the per-minute stopped rate and total minutes are ignored; otherwise it is total
	 * minutes times the per-minute rate. With flag fall 5, 3500 m at 2 per km and 10 minutes at
	 * 0.5 the sum is 5 + 7 + 5 = 17, and a minimum of 20 makes it 20. A null tariff gives 0.
	 */
	public static double calcularValorCorrida(double distanciaEmMetros, long duracaoMinutos, long duracaoMinutosParado, DetalhesCorridaJson.TarifaCategoria tarifaCategoria) {
		if (tarifaCategoria == null) return 0;
		CrashUtil.log("calcularValorCorrida(distancia_em_metros:"+distanciaEmMetros+", duracao_em_minutos:"+duracaoMinutos+", duracao_parado_em_minuto:"+duracaoMinutosParado+", tarifaCategoriaId:"+tarifaCategoria.getId()+")");
		CrashUtil.log("Tarifa Categoria: {Id:"+tarifaCategoria.getId()+", Nome:"+tarifaCategoria.getNome()+", Valor_bandeirada:"+tarifaCategoria.getValor_bandeirada()+", Valor_hora_parada:"+tarifaCategoria.getValor_hora_parada()+", Valor_km:"+tarifaCategoria.getValor_km()+", Valor_minuto:"+tarifaCategoria.getValor_minuto()+", Valor_minuto_parado:"+tarifaCategoria.getValor_minuto_parado()+", Valor_minimo:"+tarifaCategoria.getValor_minimo()+"}");

		double valor;
		if (tarifaCategoria.getValor_hora_parada() > 0) {
			valor = tarifaCategoria.getValor_bandeirada() + (distanciaEmMetros/1000.00d * tarifaCategoria.getValor_km()) + (duracaoMinutosParado * tarifaCategoria.getValor_minuto_parado());
			CrashUtil.log("calcularValorCorrida(): 1) valor = " + valor);
		}
		else {
			valor = tarifaCategoria.getValor_bandeirada() + (distanciaEmMetros/1000.00d * tarifaCategoria.getValor_km()) + (duracaoMinutos * tarifaCategoria.getValor_minuto());
			CrashUtil.log("calcularValorCorrida(): 2) valor = " + valor);
		}

		CrashUtil.log("calcularValorCorrida(): return " + Math.max(valor, tarifaCategoria.getValor_minimo()));
		return Math.max(valor, tarifaCategoria.getValor_minimo());
	}

	/**
	 * Takes a percentage: 17.0 with 15 gives 17 times 0.85, 14.45, rounded to cents through float
	 * arithmetic. A null, zero or negative discount leaves the value unchanged.
	 */
	public static double aplicarDesconto(double valor, Float desconto) {

		CrashUtil.log("aplicarDesconto(" + valor + ", " + desconto + ")");
		if (desconto == null || desconto <= 0) return valor;

		float valorComDesconto = (float) (valor * (1 - desconto / 100));
		valor = Math.round(valorComDesconto * 100)/100f;
		return valor;
	}

	/**
	 * Reverses aplicarDesconto: 14.45 with 15 gives 14.45 divided by 0.85, about 17.0. A negative
	 * percentage leaves the value unchanged, 100 divides by zero and gives Infinity, and a null
	 * desconto throws when unboxed.
	 */
	public static double desfazerDesconto(double valor, Integer desconto) {
		float porcentagem = (desconto / 100f);
		if (porcentagem < 0) return valor;

		valor = valor / (1 - porcentagem);
		return valor;
	}

	/**
	 * Reads a cache-directory file line by line and joins the lines without their line breaks; a
	 * missing or unreadable file is logged and gives "".
	 */
	public static String readFromFile(String inputFileName, Context cont) {

		try {
			File file = new File(cont.getCacheDir(), inputFileName);
			InputStream inputStream = new FileInputStream(file);

			InputStreamReader inputStreamReader = new InputStreamReader(inputStream);
			BufferedReader bufferedReader = new BufferedReader(inputStreamReader);
			String receiveString = "";
			StringBuilder stringBuilder = new StringBuilder();

			while ( (receiveString = bufferedReader.readLine()) != null ) {
				stringBuilder.append(receiveString);
			}

			inputStream.close();
			String ret = stringBuilder.toString();
			return ret;
		} catch (FileNotFoundException e) {
			Log.e("login activity", "File not found: " + e.toString());
		} catch (IOException e) {
			Log.e("login activity", "Can not read file: " + e.toString());
		}

		return "";
	}

	/**
	 * Overwrites the cache-directory file with data in the default charset; failures are only
	 * logged.
	 */
	public static void writeToFile(String fileName, String data, Context ctx) {
		try {
			File file = new File(ctx.getCacheDir(), fileName);
			OutputStreamWriter outputStreamWriter = new OutputStreamWriter(new FileOutputStream(file));
			outputStreamWriter.write(data);
			outputStreamWriter.close();
		}
		catch (IOException e) {
			Log.e("Exception", "File write failed: " + e.toString());
		}
	}

	/**
	 * Rewrites the whole file with its old content, as readFromFile returns it, followed by data;
	 * failures go to CrashUtil with the file name and data.
	 */
	public static void appendToFile(String fileName, String data, Context mContext) {
		try {
			String lastData = readFromFile(fileName, mContext);
			lastData += data;
			writeToFile(fileName, lastData, mContext);
		}
		catch (Throwable throwable) {
			CrashUtil.setString("FilePath", fileName);
			CrashUtil.setString("Data", data);
			CrashUtil.logException(throwable);
		}
	}
	
	/**
	 * Synchronized on the Util class. Logs under the ride ID stored in the request settings, using
	 * the polling service as context, and does nothing without that service or without an active
	 * ride ID.
	 */
	public static synchronized void addDataLogCorridaAndamento(String data) {
		ControlPollingService ctx =  ControlPollingService.getInstance();
		if (ctx == null) return;
		SolicitacaoSetupObj solicitacao = SolicitacaoSetupObj.carregar(ctx);
		if (Util.ehVazio(solicitacao.getSolicitacaoID())) return;
		Util.addDataLogCorrida(solicitacao.getSolicitacaoID(), data);
	}

	/**
	 * Appends one line, prefixed with "$" and the local time as HH:mm:ss, to the per-key debug log
	 * in the cache directory, opened in append mode so earlier lines stay. Without a cached
	 * directory and without the polling service the call returns silently; write errors go to
	 * CrashUtil.
	 */
	public static void addDataLogCorrida(String Key, String data) {
		if (cacheDir == null) {
			ControlPollingService ctx =  ControlPollingService.getInstance();
			if (ctx == null) return;
			cacheDir = ctx.getCacheDir();
		}

		// This stamp uses the device time zone, while the GPX times use UTC.
		String currentDateTimeString = new SimpleDateFormat("HH:mm:ss").format(Calendar.getInstance().getTime());
		data = "$" + currentDateTimeString + ": " + data + "\n";

		File file = new File(cacheDir, TrajetoCorrida.TXM_FILE_LOG_DEBUG_PREFIX + Key  + ".txt");

		FileOutputStream fOut = null;
		try {
			fOut = new FileOutputStream(file,true);
			PrintStream printStream = new PrintStream(fOut);
			printStream.print(data);
			fOut.close();
		} catch (Throwable e) {
			CrashUtil.logException(e);
		}
	}

	/**
	 * Prunes each log family to its 30 newest files, gathers ride, driver, device, memory and
	 * location-provider details, and writes a GPX header only when the ride file is missing or
	 * empty, so a restart keeps an existing track. The header holds two tracks with empty
	 * segments, the first for the way to the passenger and the second for the ride; the closing
	 * gpx tag is added later by encerrarArquivoGPX. The file is named after solicitacaoID, while
	 * the attribute uses the ride ID stored in the request settings.
	 */
	public static void iniciarArquivoGPX(Context ctx, String solicitacaoID) {
		Util.limparArquivosAntigos(ctx,  TrajetoCorrida.TXM_FILE_LOG_PREFIX);
		Util.limparArquivosAntigos(ctx,  TrajetoCorrida.TXM_FILE_LOG_DEBUG_PREFIX);

		TaxiSetupObj taxiparametros = TaxiSetupObj.carregar(ctx);
		SolicitacaoSetupObj solicitacao = SolicitacaoSetupObj.carregar(ctx);

		String taxistaID = taxiparametros.getTaxistaID();
		String solicitacaoID_corrida = solicitacao.getSolicitacaoID();

		String brand = Build.BRAND;
		String device = Build.MODEL;
		String sdkVersion = Build.VERSION.RELEASE;

		String location = ManagerUtil.getActiveLocationProvidersString(ctx);
		int gpsStatus = -1;
		int networkStatus = -1;
		// Provider status is read only from a two-character answer; anything else leaves -1 for
		// unknown.
		if (location != null && location.length() == 2 ) {
			gpsStatus = location.charAt(0) == '1' ? 1 : 0;
			networkStatus = location.charAt(0) == '1' ? 1 : 0;
		}

		String availableInternalMemorySize = ""  + ManagerUtil.getAvailableInternalMemorySize();
		String totalInternalMemorySize = ""  + ManagerUtil.getTotalInternalMemorySize();
		String availableExternalMemorySize = ""  + ManagerUtil.getAvailableExternalMemorySize();
		String totalExternalMemorySize = ""  + ManagerUtil.getTotalExternalMemorySize();
		String availableRamMemorySize = ""  + ManagerUtil.getFreeRamMemorySize(ctx);
		String totalRamMemorySize = ""  + ManagerUtil.getTotalRamMemorySize(ctx);
		String versaoApp = "" + ManagerUtil.getAppVersion(ctx);
		String gpxStr = Util.readFromFile(TrajetoCorrida.TXM_FILE_LOG_PREFIX + solicitacaoID + ".txt", ctx);
		// ehVazio also treats a file holding only whitespace as missing, so the header is written
		// over it.
		if (Util.ehVazio(gpxStr)) {
			Util.writeToFile(TrajetoCorrida.TXM_FILE_LOG_PREFIX + solicitacaoID + ".txt", "<?xml version=\"1.0\" encoding=\"UTF-8\" ?>" + System.lineSeparator() +
					"<gpx xmlns=\"http://www.topografix.com/GPX/1/1\" " +
					"creator=\"Taxi Machine\" " +
					"version=\"1.1\" " +
					"xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" " +
					"xsi:schemaLocation=\"http://www.topografix.com/GPX/1/1 http://www.topografix.com/GPX/1/1/gpx.xsd \">" + System.lineSeparator() +
					"<extensions>" + System.lineSeparator() +
					"<txm solicitacao_id=\"" + solicitacaoID_corrida + "\" " +
					"taxista_id=\"" + taxistaID + "\" "+
					"versao_app=\"" + versaoApp + "\" " +
					"quando=\"" + Util.getCurrentTimeISO() + "\"/>" + System.lineSeparator() +
					"<device " +
					"marca=\"" + brand + "\" " +
					"modelo=\"" + device + "\" " +
					"versao_so=\"" + sdkVersion + "\">" + System.lineSeparator() +
					"<internal free=\"" + availableInternalMemorySize + "\" " +
					"total=\"" + totalInternalMemorySize + "\"/>" + System.lineSeparator() +
					"<external free=\"" + availableExternalMemorySize + "\" " +
					"total=\"" + totalExternalMemorySize + "\"/>" + System.lineSeparator() +
					"<ram free=\"" + availableRamMemorySize + "\" " +
					"total=\"" + totalRamMemorySize + "\"/>" + System.lineSeparator() +
					"<gps gps=\"" + gpsStatus + "\" " +
					"network=\"" + networkStatus + "\"/>" + System.lineSeparator() +
					"</device>" + System.lineSeparator() +
					"</extensions>" + System.lineSeparator() +
					"<trk>" + System.lineSeparator() +
					"<name>Indo para o passageiro</name>" + System.lineSeparator() +
					"<trkseg>" + System.lineSeparator() +
					"</trkseg>" + System.lineSeparator() +
					"</trk>" + System.lineSeparator() +
					"<trk>" + System.lineSeparator() +
					"<name>Corrida em andamento</name>" + System.lineSeparator() +
					"<trkseg>" + System.lineSeparator() +
					"</trkseg>" + System.lineSeparator() +
					"</trk>" + System.lineSeparator(),
					ctx);
		}

	}

	/**
	 * @param trackType 1 = passageiro e 2 = destino
	 */
	public static synchronized void addPosicaoNoArquivoGPX(Context ctx, String solicitacaoID, int trackType, GPSDataObj gpsData) {
		// trackType 1 inserts the point before the first closing trkseg, in the passenger leg, and
		// 2 before the last, in the ride leg; other values are ignored. Synchronized on the Util
		// class so two writers cannot interleave their read and rewrite. A missing file reads as
		// "", the tag index is -1, substring throws, and the failure goes to CrashUtil with the
		// point.
		if (trackType < 1 || trackType > 2) return;

		String nomeArquivo = TrajetoCorrida.TXM_FILE_LOG_PREFIX + solicitacaoID + ".txt";
		try {
			String gpxStr = Util.readFromFile(nomeArquivo, ctx);
			// Searching from the end finds the ride segment; the first occurrence, used for track
			// 1, is the passenger segment.
			int indexToAddGPX = gpxStr.lastIndexOf("</trkseg>");
			if (trackType == 1) {
				indexToAddGPX = gpxStr.indexOf("</trkseg>");
			}

			String beforeData = gpxStr.substring(0, indexToAddGPX);
			String afterData = gpxStr.substring(indexToAddGPX ,gpxStr.length());

			String newData = beforeData + gpsData.toGPX();
			Util.writeToFile(nomeArquivo, newData + afterData, ctx);
		}
		catch (Throwable throwable) {
			CrashUtil.setString("FilePath", nomeArquivo);
			CrashUtil.setString("Data", gpsData.toGPX());
			CrashUtil.logException(throwable);
		}
	}

	/**
	 * Appends closing extensions with the end time in UTC and the closing gpx tag; the contains
	 * check makes repeated calls add nothing.
	 */
	public static void encerrarArquivoGPX(Context ctx, String solicitacao_id) {
		String nomeArquivo = TrajetoCorrida.TXM_FILE_LOG_PREFIX + solicitacao_id + ".txt";
		String gpx = Util.readFromFile(nomeArquivo, ctx);

		if (!gpx.contains("</gpx>")) {
			gpx  = "<extensions>" +
					"<corrida fim=\"" + Util.getCurrentTimeISO() + "\"/>" +
					"</extensions></gpx>";
			Util.appendToFile(nomeArquivo, gpx, ctx);
		}
	}

	/**
	 * Keeps the 30 most recently modified cache files whose names contain filtro and deletes the
	 * rest; with 30 or fewer matches nothing is touched.
	 */
	public static void limparArquivosAntigos(Context ctx, String filtro) {

		List<File> arquivos = new ArrayList<>();
		File cache = ctx.getCacheDir();

		File[] listFiles = cache.listFiles();
		for (File arquivo : listFiles) {
			if (arquivo.getName().contains(filtro))
				arquivos.add(arquivo);
		}

		File[] files = arquivos.toArray(new File[arquivos.size()]);

		if (cache != null && files != null && files.length > 30) {
			// Sorts newest first, so indexes from 30 upward are the oldest files.
			Arrays.sort(files, new Comparator<File>() {
				public int compare(File file1, File file2) {
					if (file1 == null)  return -1;
					if (file2 == null) return 1;
					return file1.lastModified() > file2.lastModified() ? -1
							: file1.lastModified() == file2.lastModified() ? 0
							: 1;
				}
			});

			for (int i = 30; i < files.length; i++) {
				files[i].delete();
			}
		}
	}


	/**
	 * UTC time in ISO 8601 form; the literal Z is correct only because the formatter's zone is set
	 * to UTC just below.
	 */
	public static String getCurrentTimeISO() {
		// Fuso horário UTC
		TimeZone timeZone = TimeZone.getTimeZone("UTC");

		// Criando e configurando o formato ISO 8601
		DateFormat df = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'");
		df.setTimeZone(timeZone);

		return df.format(new Date());
	}

	/**
	 * Category and action are always sent; label and value only when not null.
	 */
	public static void logGAEvent(Tracker tracker, String category, String action, String label, Integer value) {
		HitBuilders.EventBuilder builder = new HitBuilders.EventBuilder()
				.setCategory(category)
				.setAction(action);
		if (label != null) {
			builder.setLabel(label);
		}
		if (value != null) {
			builder.setValue(value);
		}
		tracker.send(builder.build());
	}

	/**
	 * When the active ride is a delivery, or the driver only does deliveries, looks for a string
	 * resource named "entrega_" plus the entry name of id and uses it when it exists;
	 * getIdentifier returns 0 for a missing name, so R.string.x falls back to x unless entrega_x
	 * is defined. formatArgs are applied to whichever string is chosen.
	 */
	public static String getDynamicString(Context ctx, int id, Object ... formatArgs) {
		SolicitacaoSetupObj solicitacao = SolicitacaoSetupObj
				.carregar(ctx);
		ConfiguracaoTaxistaSetupObj configuracao = ConfiguracaoTaxistaSetupObj
				.carregar(ctx);

		String tipoOperacao = "";
		if (!Util.ehVazio(solicitacao.getSolicitacaoID())) {
			tipoOperacao = solicitacao.getTipo_operacao();
		}

		if (DetalhesCorridaJson.TIPO_OPERACAO_ENTREGA.equals(tipoOperacao) || configuracao.isFaz_somente_entregas()) {
			String nomeRecurso = "entrega_" + ctx.getResources().getResourceEntryName(id);
			int newId = ctx.getResources().getIdentifier(nomeRecurso, "string", ctx.getPackageName());

			if (newId > 0) {
				return ctx.getString(newId, formatArgs);
			}
		}

		return ctx.getString(id, formatArgs);
	}

	/**
	 * True when the last laid-out line is ellipsized; before layout getLayout is null and the
	 * answer is false.
	 */
	public static boolean hasEllipsis(TextView tv) {
		if (tv == null) return false;
		Layout layout = tv.getLayout();

		if(layout != null){
			int lines = layout.getLineCount();
			if(lines > 0)
				if(layout.getEllipsisCount(lines-1) > 0)
					return true;
		}
		return false;
	}

	/**
	 * Android 7 and later use the compact mode, older versions the single-argument form; null
	 * stays null.
	 */
	public static Spanned getSpannedStringFromHtml(String html) {
		if (html == null) {
			return null;
		}
		else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
			return Html.fromHtml(html, Html.FROM_HTML_MODE_COMPACT);
		} else {
			return Html.fromHtml(html);
		}
	}

	/**
	 * Scales by screen density, so 16 dp at density 2.0 gives 32.0 px.
	 */
	public static float convertDpToPx(Context context, int dPix) {
		return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dPix, context.getResources().getDisplayMetrics());
	}

	public static void expand(final View v) {
		expand (v, 0);
	}

	/**
	 * Expande a view até a altura definida, tendo como base duração de 300ms
	 * @param v - view alvo
	 * @param initialHeight - altura inicial
	 */
	public static void expand(final View v, final int initialHeight) {
		// Measures the view at the parent's exact width with unbounded height to get its full
		// content height, so the parent must already be laid out. The height is set to 1 before
		// the view is made visible, then grows from initialHeight by the measured height minus
		// initialHeight over 300 ms.
		v.measure(View.MeasureSpec.makeMeasureSpec(((View) v.getParent()).getWidth(), View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
		final int targetHeight = v.getMeasuredHeight() - initialHeight;

		v.getLayoutParams().height = 1;
		v.setVisibility(View.VISIBLE);
		Animation a = new Animation()
		{
			@Override
			protected void applyTransformation(float interpolatedTime, Transformation t) {
				// Intermediate frames set an explicit pixel height; the final frame switches to
				// WRAP_CONTENT so later content changes still resize the view.
				v.getLayoutParams().height = interpolatedTime == 1
						? ViewGroup.LayoutParams.WRAP_CONTENT
						: initialHeight + (int)(targetHeight * interpolatedTime);
				v.requestLayout();
			}

			@Override
			public boolean willChangeBounds() {
				return true;
			}
		};

		a.setDuration(300);
		v.startAnimation(a);
	}

	public static String getSimNao(boolean b) {
		return b ? "SIM" : "NAO";
	}

	/**
	 * Contrai a view com base na altura atual, à velocidade de 1dp/ms
	 * @param v - view alvo
	 */
	public static void collapse(final View v) {
		// Shrinks from the current measured height to zero and then sets the view GONE. The
		// duration is the height in pixels divided by density, one millisecond per dp, so 300 px
		// at density 2.0 takes 150 ms; a zero height gives a zero duration.
		final int initialHeight = v.getMeasuredHeight();

		Animation a = new Animation()
		{
			@Override
			protected void applyTransformation(float interpolatedTime, Transformation t) {
				if(interpolatedTime == 1){
					v.setVisibility(View.GONE);
				}else{
					v.getLayoutParams().height = initialHeight - (int)(initialHeight * interpolatedTime);
					v.requestLayout();
				}
			}

			@Override
			public boolean willChangeBounds() {
				return true;
			}
		};

		// 1dp/ms
		a.setDuration((int)(initialHeight / v.getContext().getResources().getDisplayMetrics().density));
		v.startAnimation(a);
	}
}
