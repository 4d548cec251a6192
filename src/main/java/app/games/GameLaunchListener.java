/*
 * Starts a game after a task succeeds: the result, cast to a String token, is appended to the game
 * item's URL and opened in GameActivity from the holder's context.
 */
package app.games;

import android.content.Intent;
import android.net.Uri;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.tasks.OnSuccessListener;
import com.soltetix.messenger.App;
import com.soltetix.messenger.games.GameActivity;
import com.soltetix.messenger.games.Games;

public final class GameLaunchListener implements OnSuccessListener<Object> {
    public final Object item;
    public final RecyclerView.ViewHolder holder;
    public GameLaunchListener(Object item, RecyclerView.ViewHolder holder) {
        this.item = item;
        this.holder = holder;
    }

    @Override
    public void onSuccess(Object o) {
        String token = (String) o;
        // The token is joined with & rather than ?, so the URL must already carry a query; e.g.
        // ...?id=1 with token abc gives ...?id=1&sub=abc.
        String gameUrl = ((Games.Game)item).getUrl()+"&sub="+token;
        App.logDebug("GamesAdapter.onBindViewHolder", "Starting game "+gameUrl);
        holder.itemView.getContext().startActivity(
                new Intent(holder.itemView.getContext(), GameActivity.class).setData(Uri.parse(gameUrl)));

    }
}
