/*
 * Helpers for the file screen. One formats a byte count with 1024-based units and two decimals,
 * and the other picks an icon resource from the file name's extension.
 */
package com.solravex.app.kf53;

import com.solravex.app.R;

import java.math.BigDecimal;

public class FileUtil {

    /**
     * Divides by 1024 until the value drops below the next unit. For example, 1536 gives 1.5
     * kilobytes and returns "1.50K". Values under 1024 skip rounding and print the double
     * directly, so 500 returns "500.0B".
     */
    public static String getFormatSize(double size) {
        double kiloByte = size / 1024;
        if (kiloByte < 1) {
            return size + "B";
        }
        double megaByte = kiloByte / 1024;
        if (megaByte < 1) {
            // Building from Double.toString gives BigDecimal the short decimal form. HALF_UP then
            // rounds 1.005 up to 1.01 rather than acting on the binary expansion just below it.
            BigDecimal result1 = new BigDecimal(Double.toString(kiloByte));
            return result1.setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString() + "K";
        }
        double gigaByte = megaByte / 1024;
        if (gigaByte < 1) {
            BigDecimal result2 = new BigDecimal(Double.toString(megaByte));
            return result2.setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString() + "M";
        }
        double teraBytes = gigaByte / 1024;
        if (teraBytes < 1) {
            BigDecimal result3 = new BigDecimal(Double.toString(gigaByte));
            return result3.setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString() + "G";
        }
        BigDecimal result4 = new BigDecimal(teraBytes);
        return result4.setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString() + "T";
    }

    /**
     * Matching is case-insensitive because the name is lowercased first. Any extension not listed
     * gets the fileunknown icon, and the name must be non-null.
     */
    public static int getFileIconByPath(String file_name_s) {
        int icoTips = R.mipmap.fileunknown;
        String fileNameStr = file_name_s.toLowerCase();
        if (fileNameStr.endsWith(".txt")) {
            icoTips = R.mipmap.type_txt;
        } else if (fileNameStr.endsWith(".doc") || fileNameStr.endsWith(".docx")) {
            icoTips = R.mipmap.type_doc;
        } else if (fileNameStr.endsWith(".xls") || fileNameStr.endsWith(".xlsx")) {
            icoTips = R.mipmap.type_xls;
        } else if (fileNameStr.endsWith(".ppt") || fileNameStr.endsWith(".pptx")) {
            icoTips = R.mipmap.type_ppt;
        } else if (fileNameStr.endsWith(".pdf") || fileNameStr.endsWith(".pdfx")) {
            icoTips = R.mipmap.type_pdf;
        } else if (fileNameStr.endsWith(".zip") || fileNameStr.endsWith(".zipx")) {
            icoTips = R.mipmap.compressed;
        } else if (fileNameStr.endsWith(".amr") || fileNameStr.endsWith(".mp3") || fileNameStr.endsWith(".wav")) {
            icoTips = R.mipmap.type_voice;
        } else if (fileNameStr.endsWith(".mp4") || fileNameStr.endsWith(".avi") || fileNameStr.endsWith(".rmvb") || fileNameStr.endsWith(".asf") || fileNameStr.endsWith(".wmv")) {
            icoTips = R.mipmap.type_video;
        } else {
            icoTips = R.mipmap.fileunknown;
        }
        return icoTips;
    }
}
