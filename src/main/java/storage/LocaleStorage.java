package storage;

import android.content.Context;
import android.util.Xml;

import org.xmlpull.v1.XmlPullParser;

import java.io.FileInputStream;

public final class LocaleStorage {
    private static final String FILE_NAME = "androidx.appcompat.app.AppCompatDelegate.application_locales_record_file";

    private LocaleStorage() {
    }

    /**
     * Returns the comma-separated app locale tags appcompat stored before per-app locales
     * existed on the platform, or "" when the file is missing or unreadable.
     */
    public static String readStoredTags(Context context) {
        // try-with-resources closes the stream on the return path and on the exception path.
        try (FileInputStream in = context.openFileInput(FILE_NAME)) {
            XmlPullParser parser = Xml.newPullParser();
            parser.setInput(in, "UTF-8");
            int type;
            while ((type = parser.next()) != XmlPullParser.END_DOCUMENT) {
                // Only the first <locales> element counts; if its attribute is missing, "" is
                // returned.
                if (type == XmlPullParser.START_TAG && "locales".equals(parser.getName())) {
                    String tags = parser.getAttributeValue(null, "application_locales");
                    return tags == null ? "" : tags;
                }
            }
        } catch (Exception e) {
            // Missing or malformed file: nothing stored.
        }
        return "";
    }
}
