/* Stand-in for xUtils 2's RequestParams (library not served by Maven Central): the body of a request.
 * getEntity() gives the entity set with setBodyEntity if there is one; else, when files were added, a
 * multipart/form-data body (the name/value pairs as text parts first, then the files); else the pairs
 * form-encoded. */
package com.lidroid.xutils.http;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.apache.http.HttpEntity;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.entity.ByteArrayEntity;

/**
 * Unlike xUtils, whose multipart entity streams each file while the request is written, getEntity
 * here reads every file fully into one byte array. Large uploads are therefore held in memory, and
 * a file that cannot be read fails at getEntity.
 */
public class RequestParams {

	private final String charset;
	private HttpEntity bodyEntity;
	private final List<NameValuePair> bodyParams = new ArrayList<NameValuePair>();
	private final List<FilePart> fileParams = new ArrayList<FilePart>();

	public RequestParams() {
		this("UTF-8");
	}

	public RequestParams(String charset) {
		this.charset = charset;
	}

	public void setBodyEntity(HttpEntity bodyEntity) {
		this.bodyEntity = bodyEntity;
	}

	public void addBodyParameter(List<NameValuePair> nameValuePairs) {
		bodyParams.addAll(nameValuePairs);
	}

	public void addBodyParameter(String name, File file) {
		addBodyParameter(name, file, "application/octet-stream");
	}

	public void addBodyParameter(String name, File file, String mimeType) {
		fileParams.add(new FilePart(name, file, mimeType));
	}

	public HttpEntity getEntity() throws IOException {
		if (bodyEntity != null) {
			return bodyEntity;
		}
		if (fileParams.isEmpty()) {
			return new UrlEncodedFormEntity(bodyParams, charset);
		}
		String boundary = UUID.randomUUID().toString();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		for (NameValuePair pair : bodyParams) {
			out.write(("--" + boundary + "\r\n"
					+ "Content-Disposition: form-data; name=\"" + pair.getName() + "\"\r\n"
					+ "Content-Type: text/plain; charset=" + charset + "\r\n"
					+ "Content-Transfer-Encoding: 8bit\r\n\r\n").getBytes(charset));
			out.write(pair.getValue().getBytes(charset));
			out.write("\r\n".getBytes(charset));
		}
		for (FilePart part : fileParams) {
			out.write(("--" + boundary + "\r\n"
					+ "Content-Disposition: form-data; name=\"" + part.name + "\"; filename=\"" + part.file.getName() + "\"\r\n"
					+ "Content-Type: " + part.mimeType + "\r\n"
					+ "Content-Transfer-Encoding: binary\r\n\r\n").getBytes(charset));
			InputStream in = new FileInputStream(part.file);
			try {
				byte[] buffer = new byte[8192];
				for (int n; (n = in.read(buffer)) != -1;) {
					out.write(buffer, 0, n);
				}
			} finally {
				in.close();
			}
			out.write("\r\n".getBytes(charset));
		}
		out.write(("--" + boundary + "--\r\n").getBytes(charset));
		ByteArrayEntity entity = new ByteArrayEntity(out.toByteArray());
		entity.setContentType("multipart/form-data; boundary=" + boundary);
		return entity;
	}

	private static class FilePart {
		final String name;
		final File file;
		final String mimeType;

		FilePart(String name, File file, String mimeType) {
			this.name = name;
			this.file = file;
			this.mimeType = mimeType;
		}
	}
}
