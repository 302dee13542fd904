package com.solravex.app.kf53;

import java.util.HashMap;
import java.util.Map;

/**
 * File suffix and MIME type of a downloaded file, for the viewer that opens it.
 */
public class ContentUtil {

    /**
     * The types FileUtil has icons for.
     */
    private static final Map<String, String> MIME_TYPES = new HashMap<>();

    static {
        MIME_TYPES.put("txt", "text/plain");
        MIME_TYPES.put("doc", "application/msword");
        MIME_TYPES.put("docx", "application/vnd.openxmlformats-officedocument.wordprocessingml.document");
        MIME_TYPES.put("xls", "application/vnd.ms-excel");
        MIME_TYPES.put("xlsx", "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet");
        MIME_TYPES.put("ppt", "application/vnd.ms-powerpoint");
        MIME_TYPES.put("pptx", "application/vnd.openxmlformats-officedocument.presentationml.presentation");
        MIME_TYPES.put("pdf", "application/pdf");
        MIME_TYPES.put("zip", "application/zip");
        MIME_TYPES.put("amr", "audio/amr");
        MIME_TYPES.put("mp3", "audio/mpeg");
        MIME_TYPES.put("wav", "audio/x-wav");
        MIME_TYPES.put("mp4", "video/mp4");
        MIME_TYPES.put("avi", "video/x-msvideo");
        MIME_TYPES.put("rmvb", "application/vnd.rn-realmedia-vbr");
        MIME_TYPES.put("asf", "video/x-ms-asf");
        MIME_TYPES.put("wmv", "video/x-ms-wmv");
    }

    /**
     * The lower-case suffix of the file name in path, without the dot: "a/b.PDF" gives "pdf".
     * Returns "" when the name has none.
     */
    public static String getFileTypeSurifx(String path) {
        String name = path.substring(path.lastIndexOf('/') + 1);
        int dot = name.lastIndexOf('.');
        if (dot < 0) {
            return "";
        }
        return name.substring(dot + 1).toLowerCase();
    }

    /**
     * Unknown suffixes give the wildcard type, so any viewer may open the file.
     */
    public static String getMIMEType(String suffix) {
        String type = MIME_TYPES.get(suffix);
        return type != null ? type : "*/*";
    }
}
