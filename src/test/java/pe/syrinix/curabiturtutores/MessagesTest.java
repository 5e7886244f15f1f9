/*
 * Checks the chat list and a conversation using the seeded chats. Rows show each chat's name and
 * last message, and a long press starts a selection that later taps grow or shrink. Outside a
 * selection, a tap opens ViewMessageActivity with the row's position and the other user's id. A
 * conversation shows its bubbles and sends a typed message.
 */
package pe.syrinix.curabiturtutores;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import pe.syrinix.utils.Constants;

public class MessagesTest extends HostTest {

    /**
     * Reads a TextView of the row at position; the caller must first wait for that row to be laid
     * out, or findViewByPosition gives null.
     */
    private static String rowText(RecyclerView list, int position, int view) {
        return ((TextView) list.getLayoutManager().findViewByPosition(position).findViewById(view)).getText().toString();
    }

    @Test
    public void listsChatsSelectsWithLongPressAndOpensAConversation() throws Exception {
        signIn();
        // returnedTo pauses and resumes the list, as on coming back from another screen, and the
        // list must still show both chats.
        MessagesActivity messages = returnedTo(MessagesActivity.class);
        final RecyclerView list = messages.findViewById(R.id.rvMessages);
        // Waiting for row 1 makes sure both rows are laid out before rowText reads them.
        waitFor(() -> list.getAdapter() != null && list.getLayoutManager().findViewByPosition(1) != null);
        assertEquals("Diego Salas", rowText(list, 0, R.id.tvName));
        assertEquals("Sí, de 8 a 10.", rowText(list, 0, R.id.tvChat));
        assertEquals("Gracias por la clase de física", rowText(list, 1, R.id.tvChat));
        waitForHeaderPhoto(messages);

        longPress(list, 0);
        assertEquals("1 Conversaciones", selectionTitle(messages));
        tap(list, 1);
        assertEquals("2 Conversaciones", selectionTitle(messages));
        // During a selection a tap toggles a row instead of opening a conversation.
        assertNull(nextScreen(messages));
        tap(list, 0);
        tap(list, 1);
        // Deselecting both rows, 0 and then 1, closes the bar, so no title is found.
        assertNull(selectionTitle(messages));

        tap(list, 1);
        Intent open = shadowOf(messages).getNextStartedActivity();
        assertEquals(ViewMessageActivity.class.getName(), open.getComponent().getClassName());
        assertEquals(1, open.getIntExtra("POSITION", -1));
        // The row at position 1 is the chat with user 3, and the intent carries both values.
        assertEquals(3, open.getIntExtra("USER", -1));
    }

    @Test
    public void conversationShowsBubblesAndSendsAMessage() throws Exception {
        signIn();
        start(MessagesActivity.class);
        // The conversation screen reads Constants.CHATLIST at the given POSITION, so the list must
        // be loaded first: two chats here.
        waitFor(() -> Constants.CHATLIST.size() == 2);
        Intent chat = new Intent(RuntimeEnvironment.getApplication(), ViewMessageActivity.class);
        chat.putExtra("POSITION", 0);
        chat.putExtra("USER", 2);
        ViewMessageActivity conversation = start(ViewMessageActivity.class, chat);
        final ViewGroup bubbles = conversation.findViewById(R.id.contentMessage);
        // Seeded chat 0 holds two messages, each one a LinearLayout bubble.
        assertEquals(2, bubbles.getChildCount());
        // The student's bubble starts with the avatar, the tutor's with the text.
        assertEquals("Hola profesora, ¿tiene horario el lunes?", ((TextView) ((LinearLayout) bubbles.getChildAt(0)).getChildAt(2)).getText().toString());
        assertEquals("Sí, de 8 a 10.", ((TextView) ((LinearLayout) bubbles.getChildAt(1)).getChildAt(0)).getText().toString());
        waitForHeaderPhoto(conversation);

        conversation.findViewById(R.id.ivSend).performClick();
        // With an empty text field the send is refused at once with this toast and no bubble is
        // added.
        assertEquals("No se pudo enviar mensaje", ShadowToast.getTextOfLatestToast());

        final EditText text = conversation.findViewById(R.id.txtMessage);
        text.setText("Nos vemos el lunes");
        conversation.findViewById(R.id.ivSend).performClick();
        // The sent message is added as a third bubble, laid out as the tutor's with the text
        // first, and the field is cleared.
        waitFor(() -> bubbles.getChildCount() == 3);
        assertEquals("Nos vemos el lunes", ((TextView) ((LinearLayout) bubbles.getChildAt(2)).getChildAt(0)).getText().toString());
        assertEquals("", text.getText().toString());
    }
}
