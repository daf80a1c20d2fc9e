/*
 * Builds the POST body from the params and the files list. With no files the params go out
 * url-encoded. With at least one file every param becomes a form-data part, and each file is added
 * as a part with a guessed content type.
 */
package com.oblerix.sanrenxing.http.request;

import com.oblerix.sanrenxing.http.builder.PostFormBuilder.FileInput;

import java.net.URLConnection;
import java.util.List;
import java.util.Map;

import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.Request;
import okhttp3.RequestBody;

/**
 * 表单POST请求: url-encoded fields, or multipart/form-data once a file is added.
 */
public class PostFormRequest extends OkHttpRequest {
    private List<FileInput> files;

    public PostFormRequest(String url, Object tag, Map<String, String> params,
                           Map<String, String> headers, List<FileInput> files, int id) {
        super(url, tag, params, headers, id);
        this.files = files;
    }

    @Override
    protected Request generateRequest() {
        RequestBody body;
        // An empty files list counts as no files, so a form with nothing to upload stays
        // url-encoded.
        if (files == null || files.isEmpty()) {
            FormBody.Builder builder = new FormBody.Builder();
            if (params != null) {
                for (Map.Entry<String, String> param : params.entrySet()) {
                    builder.add(param.getKey(), param.getValue());
                }
            }
            body = builder.build();
        } else {
            MultipartBody.Builder builder = new MultipartBody.Builder().setType(MultipartBody.FORM);
            if (params != null) {
                for (Map.Entry<String, String> param : params.entrySet()) {
                    builder.addFormDataPart(param.getKey(), param.getValue());
                }
            }
            for (FileInput input : files) {
                // The type is guessed from the file's name alone. An extension the lookup does not
                // know gives null, and the part is then sent as application/octet-stream.
                String type = URLConnection.guessContentTypeFromName(input.file.getName());
                MediaType mediaType = MediaType.parse(type == null ? "application/octet-stream" : type);
                // The part is named input.key and carries input.filename. The bytes are read from
                // input.file when the body is written, not here.
                builder.addFormDataPart(input.key, input.filename, RequestBody.create(mediaType, input.file));
            }
            body = builder.build();
        }
        // Unlike OtherRequest, the params travel in the body, so the url is used as given.
        return baseBuilder(url).post(body).build();
    }
}
