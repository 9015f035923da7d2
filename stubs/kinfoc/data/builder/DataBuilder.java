/*
 * Stand-in for the kinfoc data encoder (kinfoc.data.builder.DataBuilder, a native library in the
 * original). It encodes each record in its plainest form: one text line per record,
 * "<table><separator><common params>&<record>", in the charset that kfmt.dat names.
 * kfmt.dat (copied from the assets to the files dir) is a small INI file; its [format] section
 * gives "separator" and "charset". Without it, "|" and UTF-8 are used.
 */
package kinfoc.data.builder;

import android.content.Context;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.nio.charset.Charset;
import java.util.List;

public final class DataBuilder {

    private static final DataBuilder INSTANCE = new DataBuilder();

    /** Set by the stats client; kfmt.dat is read from its files dir. */
    public Context context;

    public static DataBuilder getInstance() {
        return INSTANCE;
    }

    /**
     * Encodes strData (or, when it is null, each entry of listData) for the table. Returns null
     * when there is nothing to encode.
     */
    public byte[] buildData(String table, String strData, List<String> listData, String commonParams) {
        if (table == null || (strData == null && listData == null)) {
            return null;
        }
        String separator = "|";
        String charset = "utf-8";
        File format = context == null ? null : new File(context.getFilesDir(), "kfmt.dat");
        if (format != null && format.isFile()) {
            try (BufferedReader in = new BufferedReader(new InputStreamReader(new FileInputStream(format), "utf-8"))) {
                String line;
                boolean inFormat = false;
                while ((line = in.readLine()) != null) {
                    line = line.trim();
                    if (line.startsWith("[")) {
                        inFormat = line.equals("[format]");
                    } else if (inFormat && line.startsWith("separator=")) {
                        separator = line.substring("separator=".length());
                    } else if (inFormat && line.startsWith("charset=")) {
                        charset = line.substring("charset=".length());
                    }
                }
            } catch (Exception e) {
                return null;
            }
        }
        StringBuilder out = new StringBuilder();
        if (strData != null) {
            appendRecord(out, table, separator, commonParams, strData);
        } else {
            for (String record : listData) {
                appendRecord(out, table, separator, commonParams, record);
            }
        }
        return out.toString().getBytes(Charset.forName(charset));
    }

    private static void appendRecord(StringBuilder out, String table, String separator, String common, String record) {
        out.append(table).append(separator);
        if (common != null && !common.isEmpty()) {
            out.append(common).append('&');
        }
        out.append(record).append('\n');
    }
}
