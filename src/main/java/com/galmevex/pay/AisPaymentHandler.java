/*
 * Handles AIS operator payments, choosing direct carrier billing (DCB) or SMS from configuration.
 * For a DCB pay, it posts a SOAP generatePasskey call and parses the reply with PassKeyXmlHandler.
 * It then signs the returned values together with the request data, sends them to the 3G URL and
 * reports through Client.sendResult. A DCB confirm runs a dialog chain instead: a number dialog, a
 * background OTP request, an OTP dialog, then a background charge. The listener and task classes
 * drive that chain and call back into showMsisdnDialog and showOtpDialog. The last number that
 * completed a charge is cached under ais_msisdn and prefilled the next time.
 */
package com.galmevex.pay;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.io.IOException;
import java.io.InputStream;
import java.io.PrintWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.SAXException;

/**
 * Ais 的支付流程处理器
 */
class AisPaymentHandler implements PaymentHandler {
	/**
	 * Format of the transactionID sent in the SOAP call; SSSS pads milliseconds to four digits, so
	 * 7 ms becomes 0007 and the whole id is 18 characters long.
	 */
	private static final String TIMESTAMP_PATTERN = "yyyyMMddHHmmssSSSS";
	private static final String CLIENT_TAG = "ClientAis";
	/**
	 * Preferences key for the last number that completed a charge; chargeDcb and
	 * PasscodeRequestTask write it (the latter by the same literal), and showMsisdnDialog reads it
	 * to prefill the input.
	 */
	private static final String MSISDN_KEY = "ais_msisdn";

	/**
	 * Runs the DCB charge in one pass: gets a pass key, checks the three values it must carry,
	 * signs them with the request data and sends them to the 3G URL. Each path that returns
	 * normally sends exactly one result; a PayException thrown by fetchPassKey leaves this method
	 * with none sent.
	 */
	private void chargeDcb(PaymentContext request) throws PayException {
		final Reference ref = request.getReference();
		final String deviceId = Client.getAccountId();
		final String transactionId = request.getPhone();
		final String referenceId = ref.encode();
		// 获取passkey
		AisPasskeyResponse response = fetchPassKey();
		Log.d(CLIENT_TAG, response + "");
		// A reply the gateway marks unsuccessful ends the charge, with the gateway's description
		// as the detail.
		if (!response.isSuccess()) {
			Client.sendResult(request, Client.C_OPERATOR_ERROR, "{}", response.getDescription());
			return;
		}
		// These come from the orderRef, transactionID and passKey elements matched by
		// PassKeyXmlHandler; isBlank below also rejects whitespace-only values.
		final String msisdn = response.getOrderRef();
		final String tsId = response.getTransactionId();
		final String passKey = response.getPasskey();
		// 服务器返回的结果不对
		if (isBlank(msisdn) || isBlank(tsId) || isBlank(passKey)) {
			Client.sendResult(request, Client.C_OPERATOR_ERROR, "return params not right");
			return;
		}
		// 计算签名
		final int smsId = request.getType();
		// ParamSigner joins the values in argument order, so this order is part of the signature;
		// smsId is joined as its decimal text.
		String encrypt = ParamSigner.sign(msisdn, tsId, passKey, transactionId, referenceId, deviceId, smsId);
		// 发起3G请求
		final String url = UrlConfig.getAisMobileRequest3gUrl();
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("msisdn", msisdn);
		params.put("tsId", tsId);
		params.put("passKey", passKey);
		params.put("transactionId", transactionId);
		params.put("referenceId", referenceId);
		params.put("deviceId", deviceId);
		params.put("smsId", smsId);
		params.put("encrypt", encrypt);
		// Success is decided from the body by ResponseParser.toBoolean; the HTTP status is not
		// checked here.
		HttpResult charge3gResponse = HttpUtil.getWithParams(url, params);
		String responseBody = charge3gResponse.getBody();
		if (!ResponseParser.toBoolean(responseBody)) {
			Client.sendResult(request, Client.C_JMT_INNER_ERROR, "{}", responseBody);
			return;
		}
		// Only a successful charge caches the number, so showMsisdnDialog can offer it next time.
		Prefs.putString(MSISDN_KEY, msisdn);
		Client.sendResult(request, Client.C_SUCCESS_SENT, "{}", response.toString());
	}

	/**
	 * Posts a generatePasskey envelope with a fresh timestamp as transactionID and empty msisdn,
	 * orderName and orderRef, then parses a 200 or 201 reply. Any failure, including the status
	 * check thrown inside the try, is caught and rethrown as one PayException with
	 * C_OPERATOR_ERROR and the original as cause.
	 */
	private AisPasskeyResponse fetchPassKey() throws PayException {
		String url = UrlConfig.getAisGatewayUrl();
		HttpURLConnection conn = null;
		PrintWriter out = null;
		InputStream in = null;
		try {
			URL postUrl = new URL(url);
			conn = (HttpURLConnection) postUrl.openConnection();
			conn.setDoOutput(true);
			// Only the connect timeout is set; reads use the connection's default.
			conn.setConnectTimeout(30000);
			conn.setRequestProperty("Accept-Encoding", "gzip,deflate");
			conn.setRequestProperty("Content-Type", "text/xml;charset=UTF-8");
			conn.setRequestProperty("SOAPAction", "");
			out = new PrintWriter(conn.getOutputStream());
			out.write("<soapenv:Envelope xmlns:soapenv=\"http://schemas.xmlsoap.org/soap/envelope/\" xmlns:ws=\"http://ws.sso.gsso/\">");
			out.write("<soapenv:Header/>");
			out.write("<soapenv:Body>");
			out.write("<ws:generatePasskey>");
			out.write("<msisdn></msisdn>");
			out.write("<transactionID>" + new SimpleDateFormat(TIMESTAMP_PATTERN).format(new Date()) + "</transactionID>");
			out.write("<service>DirectCharging</service>");
			out.write("<orderName></orderName>");
			out.write("<orderRef></orderRef>");
			out.write("</ws:generatePasskey>");
			out.write("</soapenv:Body>");
			out.write("</soapenv:Envelope>");
			out.flush();
			out.close();

			int code = conn.getResponseCode();
			boolean successful = code == HttpURLConnection.HTTP_OK
					|| code == HttpURLConnection.HTTP_CREATED;
			in = successful ? conn.getInputStream() : conn.getErrorStream();
			// On a non-2xx status the error stream is opened only so finally can close it; its
			// body is not read.
			if (!successful) {
				Log.w(CLIENT_TAG, "generate passKey ,status code:" + code);
				throw new PayException(Client.C_OPERATOR_ERROR, "generate passKey ,status code:" + code);
			}
			return parsePassKey(in);
		} catch (Exception e) {
			throw new PayException(e, Client.C_OPERATOR_ERROR, "get ais generator key error");
		} finally {
			// Covers an exception raised before the try closed the writer; closing a PrintWriter a
			// second time has no effect.
			if (out != null) {
				out.close();
			}
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
					// ignored
				}
			}

		}
	}

	/**
	 * Streams the reply through PassKeyXmlHandler, which creates a fresh AisPasskeyResponse at
	 * document start and fills it by element name.
	 */
	private AisPasskeyResponse parsePassKey(InputStream in) throws IOException, ParserConfigurationException, SAXException {
		PassKeyXmlHandler handler = new PassKeyXmlHandler();
		SAXParserFactory factory = SAXParserFactory.newInstance();
		try {
			// External entity resolution is switched off where the parser supports these features;
			// if it does not, the factory defaults stay in place.
			factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		} catch (Exception e) {
			// 解析器不支持这些特性时按默认设置解析
		}
		SAXParser parser = factory.newSAXParser();
		parser.parse(in, handler);
		return handler.getResult();
	}

	/**
	 * Builds the OTP dialog and must run on the UI thread, which ShowOtpDialogTask provides. It is
	 * not cancelable, so it ends only through its buttons: PasscodeClickListener checks the code
	 * and starts the charge, and CancelClickListener reports a user cancel.
	 */
	final void showOtpDialog(Context context, final PaymentContext request, final String msisdn, final String tsId) {
		final AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(context);
		dialogBuilder.setTitle("กรุณาใส่รหัสที่ได้รับจากข้อความ");
		// The label starts hidden; the click listener fills in a format hint and shows it when the
		// input is rejected.
		final TextView label = new TextView(context);
		final EditText input = new EditText(context);
		DialogInterface.OnClickListener positiveHandler = new PasscodeClickListener(input, label, request, msisdn, tsId);
		DialogInterface.OnClickListener negativeHandler = new CancelClickListener(request);
		dialogBuilder.setCancelable(false);
		dialogBuilder.setView(buildDialogLayout(context, label, input));
		dialogBuilder.setPositiveButton("ตกลง", positiveHandler);
		dialogBuilder.setNegativeButton("ยกเลิก", negativeHandler);
		dialogBuilder.create().show();
	}

	/**
	 * Stacks the hint label above the input in a vertical layout; each child gets its own
	 * LayoutParams with margins of 20 px at the sides and 5 px above and below.
	 */
	private View buildDialogLayout(Context context, final TextView label, final EditText input) {
		LinearLayout container = new LinearLayout(context);
		container.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		container.setOrientation(LinearLayout.VERTICAL);

		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		params.setMargins(20, 5, 20, 5);
		label.setLayoutParams(params);
		// GONE takes no space, so the input sits at the top until a listener reveals the hint.
		label.setVisibility(View.GONE);
		label.setTextColor(Color.WHITE);
		container.addView(label);

		params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		params.setMargins(20, 5, 20, 5);
		input.setLayoutParams(params);
		container.addView(input);
		return container;
	}

	/**
	 * Whitespace-only text counts as blank, so "  " returns true.
	 */
	private boolean isBlank(String s) {
		return s == null || "".equals(s.trim());
	}

	private void delegateSms(PaymentContext request) throws PayException {
		SmsSender.sendSms(request);
	}

	/**
	 * DCB charges at once; SMS hands off to SmsSender. If neither version is configured, nothing
	 * runs and no result is sent.
	 */
	@Override
	public void pay(PaymentContext request) throws PayException {
		if (Config.isAisVersionDcb()) {
			chargeDcb(request);
		} else if (Config.isAisVersionSms()) {
			delegateSms(request);
		}
	}

	@Override
	public void confirm(PaymentContext request) throws PayException {
		if (Config.isAisVersionDcb()) {
			showMsisdnDialogOnUi(request);
		} else if (Config.isAisVersionSms()) {
			delegateSms(request);
		}
	}

	/**
	 * Dialogs must be built on the UI thread; runOnUiThread runs the task at once when already
	 * there and queues it otherwise.
	 */
	private void showMsisdnDialogOnUi(final PaymentContext request) {
		Activity activity = request.getActivity();
		Runnable task = new ShowMsisdnDialogTask(this, request);
		activity.runOnUiThread(task);
	}

	/**
	 * First step of DCB confirm. OK passes the text to MsisdnClickListener, which validates it and
	 * requests an OTP; cancel reports a user cancel through DismissClickListener.
	 */
	final void showMsisdnDialog(final PaymentContext request) {
		// 显示一个对话框
		Activity activity = request.getActivity();
		final AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(activity);
		dialogBuilder.setTitle("กรุณาใส่เบอร์โทรศัพท์");
		final TextView label = new TextView(activity);
		final EditText input = new EditText(activity);
		// 设置上次最近缓存的MSISDN
		String msisdn = Prefs.getString(MSISDN_KEY, null);
		if (msisdn != null && !"".equals(msisdn.trim())) {
			input.setText(msisdn);
		}
		DialogInterface.OnClickListener positiveHandler = new MsisdnClickListener(this, input, label, request, activity);
		DialogInterface.OnClickListener negativeHandler = new DismissClickListener(request);
		dialogBuilder.setCancelable(false);
		dialogBuilder.setView(buildDialogLayout(activity, label, input));
		dialogBuilder.setPositiveButton("ตกลง", positiveHandler);
		dialogBuilder.setNegativeButton("ยกเลิก", negativeHandler);
		dialogBuilder.create().show();
	}
}
