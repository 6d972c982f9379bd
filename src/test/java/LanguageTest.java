/*
 * Chooses the third main menu row five times and checks that the language steps through 1, 2, 3, 4
 * and back to 0. Each time, the first entry of both the main menu and the pause menu takes the new
 * language's label.
 */
import org.junit.Test;

import static org.junit.Assert.assertEquals;

public class LanguageTest {

    @Test
    public void languageRelabelsBothMenus() throws Exception {
        Phone.start();
        Phone.mainMenu();
        String[] labels = {"Start Game", "Yeni Oyun", "Commencez le Jeu", "Beginnen Sie Spiel", "Comience El Juego"};
        String[] pause = {"Continue", "Oyuna Devam", "Continuez", "Fahren Sie Fort", "Contin\u00fae"};
        // Starting at 1 and ending at 0 shows that the choice wraps after language 4.
        for (int language : new int[] {1, 2, 3, 4, 0}) {
            Phone.choose(2);
            Phone.await("language " + language, () -> Phone.i("language") == language);
            Phone.frames(1);
            String[] menu = (String[]) Phone.get("menuLabels");
            assertEquals(labels[language], menu[0]);
            assertEquals(pause[language], ((String[]) Phone.get("PAUSE_MENU"))[0]);
        }
    }
}
