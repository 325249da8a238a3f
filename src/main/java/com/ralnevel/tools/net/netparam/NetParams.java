/*
 * Builds request parameters in two forms. The string methods pass their keys and values to query,
 * which returns an encoded query string. The map methods return ordered maps of form fields or
 * files.
 */
package com.ralnevel.tools.net.netparam;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.LinkedHashMap;
import java.util.Map;

/** Request parameters: URL-encoded query strings (a URL's query or a form body), or the fields and files of an UploadRequest. */
public class NetParams {

    public static String login(String phone, String pswd) {
        // Example: login("a b", null) gives phone=a+b&password=, since spaces encode as plus and
        // null becomes empty.
        return query("phone", phone, "password", pswd);
    }

    public static String queryLastVersion() {
        return query("type", "android");
    }

    public static String myHomeClass(String pageNo, String pageSize) {
        return query("pageNo", pageNo, "pageSize", pageSize);
    }

    public static String getPracticeDetails(String baseSignUpId, String practiceId) {
        return query("baseSignUpId", baseSignUpId, "practiceId", practiceId);
    }

    public static String getTrainPic(String baseSignUpId, String pageNo, String pageSize) {
        return query("baseSignUpId", baseSignUpId, "pageNo", pageNo, "pageSize", pageSize);
    }

    public static String chapterList(String baseSignUpId, String packageId) {
        return query("baseSignUpId", baseSignUpId, "packageId", packageId);
    }

    public static String isNeedPhoto(String baseSignUpId, String chapterId) {
        return query("baseSignUpId", baseSignUpId, "chapterId", chapterId);
    }

    /**
     * The process values are passed as given; nothing here checks that they are numeric.
     */
    public static String saveProcess(String baseSignUpId, String chapterId, String process, String totalProcess) {
        return query("baseSignUpId", baseSignUpId, "chapterId", chapterId, "process", process,
                "totalProcess", totalProcess);
    }

    public static String saveExamPic(String baseSignUpId, String practiceRecordId, String picId, String simmark) {
        return query("baseSignUpId", baseSignUpId, "practiceRecordId", practiceRecordId, "picId", picId,
                "simmark", simmark);
    }

    public static String profile(String oldPswd, String newPswd) {
        return query("oldPassword", oldPswd, "newPassword", newPswd);
    }

    /**
     * Same keys and output as profile; only the method name differs.
     */
    public static String findPassword(String oldPassword, String newPassword) {
        return query("oldPassword", oldPassword, "newPassword", newPassword);
    }

    public static Map<String, String> uploadPic(String baseSignUpId, String chapterId, String picId, String type) {
        // LinkedHashMap keeps the fields in the order they were put.
        Map<String, String> params = new LinkedHashMap<>();
        params.put("baseSignUpId", baseSignUpId);
        params.put("chapterId", chapterId);
        params.put("picId", picId);
        params.put("type", type);
        return params;
    }

    public static Map<String, String> updateUser(String token) {
        Map<String, String> params = new LinkedHashMap<>();
        params.put("token", token);
        return params;
    }

    public static Map<String, File> updateUserPicFile(String path) {
        Map<String, File> files = new LinkedHashMap<>();
        // The File is only a path; nothing here checks that it exists.
        files.put("file", new File(path));
        return files;
    }

    /**
     * Expects key, value pairs; an odd count throws ArrayIndexOutOfBoundsException when the last
     * key's value is read.
     */
    private static String query(String... keysAndValues) {
        StringBuilder sb = new StringBuilder();
        try {
            for (int i = 0; i < keysAndValues.length; i += 2) {
                // A null value is sent as an empty one rather than the text null.
                String value = keysAndValues[i + 1] == null ? "" : keysAndValues[i + 1];
                // Only values are encoded and keys go in as given; & joins every pair after the
                // first.
                sb.append(i == 0 ? "" : "&").append(keysAndValues[i]).append('=')
                        .append(URLEncoder.encode(value, "UTF-8"));
            }
        } catch (UnsupportedEncodingException e) {
            // UTF-8 is supported on every Java platform, so this is not expected to run.
            throw new IllegalStateException(e);
        }
        return sb.toString();
    }
}
