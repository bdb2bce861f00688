import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class StartTest {

    @Test
    public void startsOnTheMainMenu() throws Exception {
        ComicsCreatorCanvas canvas = Phone.start();
        assertEquals(1, ComicsCreatorCanvas.COMICS_MODE);
        assertEquals(100, ComicsCreatorCanvas.counter);
    }
}
