package plugin.feedback;

import java.io.File;
import java.io.FilenameFilter;

/**
 *
 * Config file filter class
 *
 */
class ConfigFileFilter implements FilenameFilter {

    final FeedbackCore outer;

    ConfigFileFilter(FeedbackCore outer) {
        this.outer = outer;
    }

    @Override
    public boolean accept(File dir, String filename) {
        // Accepts names like "cywt_3.json": any prefix, an underscore, digits, then ".json". outer
        // is not used.
        return filename.matches(".+_\\d+\\.json");
    }

}
