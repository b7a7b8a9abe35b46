// Stand-in for the Google+ API (com.google.android.gms.plus): a person's profile.
package com.google.android.gms.plus.model.people;

public interface Person {

    String getId();

    String getDisplayName();
}
