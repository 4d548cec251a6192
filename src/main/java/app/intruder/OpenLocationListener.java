/*
 * A click listener bound to one fragment and one record, with the fragment launching the intent.
 */
package app.intruder;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.soltetix.messenger.lock.IntruderRecord;

// Opens the record's coordinates in a map app.
public final class OpenLocationListener implements View.OnClickListener {
  public final IntruderFragment fragment;
  public final IntruderRecord record;

  @Override
  public final void onClick(View view) {
    IntruderFragment fragment = this.fragment;
    IntruderRecord record = this.record;
    // The q part is "lat,lng", so lat 48.5 and lng 2.25 give geo:0,0?q=48.5,2.25. A record saved
    // without a location queries 0.0,0.0.
    fragment.startActivity(new Intent("android.intent.action.VIEW", Uri.parse(new StringBuilder("geo:0,0?q=").append(record.getLat()).append(',').append(record.getLng()).toString())));
  }

  public OpenLocationListener(IntruderFragment fragment, IntruderRecord record) {
    this.fragment = fragment;
    this.record = record;
  }
}
