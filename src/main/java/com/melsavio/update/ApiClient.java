/*
 * Sends one signed POST request and returns its status and body. execute optionally encrypts the
 * body with AES/CBC and puts the IV in front of it. It then signs a timestamp plus the bytes about
 * to be written with RequestSigner and puts the signature in the query string. Any null field in
 * RequestParams falls back to SdkConfig, so an unbuilt SdkConfig makes the call fail. On status
 * 200 the first 16 bytes of the response are taken as the IV and the rest is decrypted; any
 * exception makes execute return null.
 */
package com.melsavio.update;

import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.sql.Date;
import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public final class ApiClient {
    /**
     * Returns null on every caught failure: missing config, a bad key length, IO errors, or a
     * decryption error on an encrypted request.
     */
    public static ApiResponse execute(RequestParams param) {
        HttpURLConnection connect = null;
        ApiResponse response;

        int statusCode = 0;
        try {
            // A null path appends nothing, so the query string follows baseUrl directly.
            String path = param.path == null ? "" : param.path;

            // encrypt data if needed
            byte[] dataWrite = param.body;
            byte[] dataRead = null;
            if(param.encrypted) {
                // do aes encrypt
                String aesKey = param.aesKey == null ? SdkConfig.getInstance().aesKey : param.aesKey;
                String algorithmsName = "AES/CBC/PKCS5Padding";
                Cipher aes = Cipher.getInstance(algorithmsName);
                // Initialize
                SecretKeySpec skc = new SecretKeySpec(aesKey.getBytes(), "AES");
                // Init without an IV makes the provider generate a random one, which getIV reads
                // below.
                aes.init(Cipher.ENCRYPT_MODE, skc);
                // do the aes
                dataWrite = aes.doFinal(dataWrite);
                // write iv before crypted
                if(!algorithmsName.equals("AES/ECB/PKCS5Padding")) {
                    // Wire layout is the IV followed by the ciphertext. For example, a 20-byte
                    // body pads to 32 bytes, so 48 bytes are sent.
                    byte[] iv = aes.getIV();
                    byte[] ivAndData = new byte[iv.length + dataWrite.length];
                    System.arraycopy(iv, 0, ivAndData, 0, iv.length);
                    System.arraycopy(dataWrite, 0, ivAndData, iv.length, dataWrite.length);
                    dataWrite = ivAndData;
                }
            }

            // Create signature
            Map signParams = new HashMap();
            // The string has a two-digit year, seconds and the default time zone. The same text is
            // both signed and sent, so the two always match.
            SimpleDateFormat format = new SimpleDateFormat("yy-MM-dd HH:mm:ss");
            Date date = new Date(System.currentTimeMillis());
            String timeStamp = format.format(date);
            signParams.put("timestamp", timeStamp);
            String aesKey = param.aesKey == null ? SdkConfig.getInstance().aesKey : param.aesKey;
            // Signing runs after encryption, so the signature covers the bytes actually sent, with
            // the IV included.
            String signature = RequestSigner.sign(signParams, aesKey, dataWrite);
            StringBuilder signBuilder = new StringBuilder();
            // Encoding is needed because Base64 may contain '+', '/' and '=', and the timestamp
            // contains a space and colons.
            signBuilder.append("sign=").append(URLEncoder.encode(signature, "UTF-8"));
            signBuilder.append("&").append("timestamp=").append(URLEncoder.encode(timeStamp, "UTF-8"));

            // set url connection
            StringBuilder urlBuilder = new StringBuilder();
            String baseUrl = param.baseUrl == null ? SdkConfig.getInstance().baseUrl : param.baseUrl;
            // No separator is added between baseUrl and path, so the two must join correctly as
            // given.
            urlBuilder.append(baseUrl)
                    .append(path)
                    .append("?")
                    .append(signBuilder.toString());
            String urlStr = urlBuilder.toString();
            URL url = new URL(urlStr);
            connect = (HttpURLConnection) url.openConnection();
            // The connect timeout is 10 seconds and the read timeout is 30 seconds.
            connect.setConnectTimeout(10 * 1000);
            connect.setReadTimeout(30 * 1000);
            connect.setRequestMethod("POST");
            connect.setDoOutput(true);
            connect.setUseCaches(false);
            connect.setRequestProperty("Accept", "application/json");
            connect.setRequestProperty("X-ApiKey", param.apiKey == null ? SdkConfig.getInstance().apiKey : param.apiKey);
            // This header is sent even when param.encrypted is false.
            connect.setRequestProperty("X-ApiEncoding", "cbc");
            // Custom headers are set after the defaults, so a header with the same name replaces
            // them. A key or value that is not a String throws ClassCastException, and execute
            // returns null.
            if(param.headers != null && param.headers.size() > 0) {
                for (Object e : param.headers.entrySet()) {
                    Map.Entry pair = (Map.Entry) e;
                    if(pair != null) {
                        connect.setRequestProperty((String) pair.getKey(), (String) pair.getValue());
                    }
                }
            }
            // Connect
            connect.connect();
            // Write data
            OutputStream out = connect.getOutputStream();
            // A null body with encryption off fails here, and execute returns null.
            out.write(dataWrite);
            out.flush();
            out.close();
            // Get Response
            try {
                // After an IOException the code is requested once more; if that call also throws,
                // the outer catch returns null.
                statusCode = connect.getResponseCode();
            } catch (IOException e) {
                statusCode = connect.getResponseCode();
            }
            // Only exactly 200 is decrypted. If getErrorStream returns null because there is no
            // error body, readStream throws and the result is null.
            if (statusCode == 200) {
                dataRead = readStream(connect.getInputStream());
                // decrypt response data; for unencrypted requests the raw data is returned on failure
                try {
                    String key = param.aesKey == null ? SdkConfig.getInstance().aesKey : param.aesKey;
                    String algorithm = "AES/CBC/PKCS5Padding";
                    Cipher aes = Cipher.getInstance(algorithm);
                    SecretKeySpec skc = new SecretKeySpec(key.getBytes(), "AES");
                    if (algorithm.equals("AES/ECB/PKCS5Padding")) {
                        aes.init(Cipher.DECRYPT_MODE, skc);
                        dataRead = aes.doFinal(dataRead);
                    } else {
                        // Data shorter than one IV cannot be valid, so it goes straight to the
                        // failure path.
                        if (dataRead.length < 16) {
                            throw new IllegalBlockSizeException("crypted data size error");
                        }
                        // This mirrors the request layout. A 48-byte response gives a 16-byte IV
                        // and 32 bytes of ciphertext.
                        byte[] ivByte = new byte[16];
                        System.arraycopy(dataRead, 0, ivByte, 0, ivByte.length);
                        IvParameterSpec iv = new IvParameterSpec(ivByte);
                        aes.init(Cipher.DECRYPT_MODE, skc, iv);
                        byte[] noIvData = new byte[dataRead.length - ivByte.length];
                        System.arraycopy(dataRead, ivByte.length, noIvData, 0, dataRead.length - ivByte.length);
                        dataRead = aes.doFinal(noIvData);
                    }
                } catch (Exception e) {
                    Log.d("CZUpdateHelper", "error decrypt return data" + e);
                    // For an unencrypted request, dataRead keeps the raw bytes, so plain responses
                    // pass through unchanged.
                    if (param.encrypted) {
                        throw e;
                    }
                }
            } else {
                dataRead = readStream(connect.getErrorStream());
            }
            response = new ApiResponse(statusCode, dataRead);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            if (connect != null) {
                connect.disconnect();
            }
        }
        return response;
    }

    /**
     * Reads until end of stream in 1 KB chunks, then closes the stream. An empty stream gives a
     * zero-length array.
     */
    private static byte[] readStream(InputStream stream) throws IOException {
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        byte[] buffer = new byte[1024];
        int len = 0;
        while((len = stream.read(buffer)) != -1) {
            byteArrayOutputStream.write(buffer, 0, len);
        }

        byte[] bytes = byteArrayOutputStream.toByteArray();
        byteArrayOutputStream.close();
        stream.close();
        return bytes;
    }
}
