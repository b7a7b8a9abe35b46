/*
 * Read accessors over a PropertyObject for a winner's uid, nickname, face and money, each taking a
 * String and an int that the interface itself leaves undefined.
 */
package com.cmcm.game.trivia.data;

import com.tortatra.propertydynimic.data.PropertyObject;

public interface TriviaTopWinnersBo extends PropertyObject {
    String access_uid(String str, int i);

    String access_nickname(String str, int i);

    String access_face(String str, int i);

    String access_money(String str, int i);
}
