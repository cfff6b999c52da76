/*
 * Checks the chat screen against the test server. open builds ChatActivity for an order id passed
 * as the "id" extra, after signIn has stored driver 101. The first test sends two messages and
 * waits for the box to clear after each one. It then checks that another order shows no messages,
 * and that reopening the first order shows both, oldest first, each prefixed with the driver's id.
 * The second test checks that pressing send with an empty box sets an error on it.
 */
package dravanix.godotask.com.driverapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ChatActivityTest extends AppTest {

    private static ChatActivity open(String orderId) {
        Intent chat = new Intent(RuntimeEnvironment.getApplication(), ChatActivity.class).putExtra("id", orderId);
        return Robolectric.buildActivity(ChatActivity.class, chat).setup().get();
    }

    @Test
    public void sentMessagesReachTheServerAndShowOldestFirst() throws Exception {
        signIn();
        ChatActivity chat = open("5001");
        ListView messages = (ListView) chat.findViewById(R.id.messages);
        EditText box = (EditText) chat.findViewById(R.id.message);
        for (String text : new String[] {"On my way", "At the gate"}) {
            box.setText(text);
            chat.findViewById(R.id.send).performClick();
            // Each send is awaited through the cleared box before the next text is typed, so the
            // two messages go out one after the other and can be expected at positions 0 and 1.
            waitFor(() -> box.getText().length() == 0);
        }
        waitFor(() -> messages.getAdapter().getCount() == 2);

        // another task has its own messages; the same task shows them again when reopened
        waitFor(() -> ((ListView) open("5002").findViewById(R.id.messages)).getAdapter().getCount() == 0);
        ListView again = (ListView) open("5001").findViewById(R.id.messages);
        waitFor(() -> again.getAdapter().getCount() == 2);
        assertEquals("101: On my way", again.getAdapter().getItem(0));
        assertEquals("101: At the gate", again.getAdapter().getItem(1));
    }

    @Test
    public void emptyMessageIsRefused() throws Exception {
        signIn();
        ChatActivity chat = open("5001");
        chat.findViewById(R.id.send).performClick();
        assertNotNull(((EditText) chat.findViewById(R.id.message)).getError());
    }
}
