package plugin.feedback;

import java.io.File;
import java.io.FilenameFilter;

/**
 *
 * Config file filter class
 *
 */
class ConfigFileFilter implements FilenameFilter {

    final FeedbackCore core;

    ConfigFileFilter(FeedbackCore core) {
        this.core = core;
    }

    @Override
    public boolean accept(File dir, String filename) {
        // Accepts names like "cywt_3.json": any prefix, an underscore, digits, then ".json". core
        // is not used.
        return filename.matches(".+_\\d+\\.json");
    }

}
