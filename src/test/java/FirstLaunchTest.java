/*
 * Checks that starting the app writes two sample comics under c/Comics, each of two frames with a
 * text and a thumbnail file. Checks also that the SETTING record store is what stops a later run
 * of SampleComicsInitializer from writing them again.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;

import javax.microedition.rms.RecordStore;

import org.junit.Test;

public class FirstLaunchTest {

    @Test
    public void writesTheSampleComicsOnce() throws Exception {
        ComicsCreatorCanvas canvas = Phone.start();
        File comics = new File(Phone.memory("c"), "Comics");
        // Samples 1 and 2, frames 0 and 1: both files must be non-empty, and each sample folder
        // must hold exactly its two frame folders.
        for (int s = 1; s <= 2; s++) {
            for (int f = 0; f < 2; f++) {
                File frame = new File(comics, "Sample" + s + "/Frame" + f);
                assertTrue(frame + "", new File(frame, "Frame_text.txt").length() > 0);
                assertTrue(frame + "", new File(frame, "thumbimage.dat").length() > 0);
            }
            assertEquals(2, new File(comics, "Sample" + s).list().length);
        }
    }

    @Test
    public void theSettingRecordMakesALaterLaunchSkipTheSamples() throws Exception {
        ComicsCreatorCanvas canvas = Phone.start();
        File sample1 = new File(Phone.memory("c"), "Comics/Sample1");
        // Sample1 is the folder the writer looks for: without the record it would be written again
        delete(sample1);
        new SampleComicsInitializer(canvas).run();
        assertFalse(sample1.exists());
        // without the record, the same run writes it: the record is what made it skip
        RecordStore.deleteRecordStore("SETTING");
        new SampleComicsInitializer(canvas).run();
        assertEquals(2, sample1.list().length);
    }

    /**
     * Deletes depth first, since a folder with entries in it is not removed by File.delete;
     * listFiles gives null for a plain file.
     */
    static void delete(File file) {
        File[] files = file.listFiles();
        for (int i = 0; files != null && i < files.length; i++) {
            delete(files[i]);
        }
        file.delete();
    }
}
