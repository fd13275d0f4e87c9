/*
 * Builds the whole request body in memory, then sends it with a fixed length over
 * HttpURLConnection and reads the reply as UTF-8. In multipart mode each parameter, then each
 * file, becomes a part separated by a time-based boundary; otherwise the parameters are
 * URL-encoded. Any IOException, like a non-2xx status, ends in null.
 */
package com.rennoren.activity.pomelo_game.util;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

/**
 * 表单提交：multipart（带文件时文件放在各自的键下）或普通表单，返回响应体，失败返回 null
 */
public class HttpFileUpTool {

	/**
	 * params must not be null in either branch; files may be null.
	 */
	public static String post(String url, Map<String, String> params, Map<String, File> files, boolean multipart) throws IOException {
		try {
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(15000);
			conn.setReadTimeout(30000);
			conn.setDoOutput(true);
			conn.setRequestMethod("POST");
			// A non-null files map forces multipart even when multipart is false.
			if (multipart || files != null) {
				String boundary = "----pomelo" + System.currentTimeMillis();
				conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
				for (Map.Entry<String, String> e : params.entrySet()) {
					part(body, boundary, e.getKey(), null);
					body.write((e.getValue() == null ? "" : e.getValue()).getBytes("UTF-8"));
				}
				if (files != null) {
					for (Map.Entry<String, File> e : files.entrySet()) {
						part(body, boundary, e.getKey(), e.getValue().getName());
						InputStream in = new FileInputStream(e.getValue());
						copy(in, body);
						in.close();
					}
				}
				body.write(("\r\n--" + boundary + "--\r\n").getBytes("UTF-8"));
			} else {
				conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
				StringBuilder sb = new StringBuilder();
				for (Map.Entry<String, String> e : params.entrySet()) {
					if (sb.length() > 0) sb.append('&');
					sb.append(URLEncoder.encode(e.getKey(), "UTF-8")).append('=')
							.append(URLEncoder.encode(e.getValue() == null ? "" : e.getValue(), "UTF-8"));
				}
				body.write(sb.toString().getBytes("UTF-8"));
			}
			// The length is known before sending, so the body goes out with a fixed length instead
			// of in chunks.
			conn.setFixedLengthStreamingMode(body.size());
			OutputStream os = conn.getOutputStream();
			body.writeTo(os);
			os.close();
			if (conn.getResponseCode() / 100 != 2) {
				return null;
			}
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			InputStream in = conn.getInputStream();
			copy(in, out);
			in.close();
			return out.toString("UTF-8");
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
	}

	private static void part(ByteArrayOutputStream body, String boundary, String name, String fileName) throws IOException {
		// The first part has no leading CRLF; each later part starts with one, which ends the
		// previous part's data.
		String head = (body.size() == 0 ? "" : "\r\n") + "--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + name + "\""
				+ (fileName == null ? "\r\n\r\n" : "; filename=\"" + fileName + "\"\r\nContent-Type: application/octet-stream\r\n\r\n");
		body.write(head.getBytes("UTF-8"));
	}

	private static void copy(InputStream in, OutputStream out) throws IOException {
		byte[] buf = new byte[8192];
		// read returns -1 at end of stream; a read of 0 also stops the loop.
		for (int n; (n = in.read(buf)) > 0; ) {
			out.write(buf, 0, n);
		}
	}
}
