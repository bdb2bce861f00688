import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;

import org.junit.Test;

public class FirstLaunchTest {

    @Test
    public void writesTheSampleComicsOnce() throws Exception {
        ComicsCreatorCanvas canvas = Phone.start();
        File comics = new File(Phone.memory("c"), "Comics");
        for (int s = 1; s <= 2; s++) {
            for (int f = 0; f < 2; f++) {
                File frame = new File(comics, "Sample" + s + "/Frame" + f);
                assertTrue(frame + "", new File(frame, "Frame_text.txt").length() > 0);
                assertTrue(frame + "", new File(frame, "thumbimage.dat").length() > 0);
            }
            assertEquals(2, new File(comics, "Sample" + s).list().length);
        }
        System.out.println(java.util.Arrays.asList(comics.list()));
    }
}
