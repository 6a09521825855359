/*
 * Carries one event from the light-list page to the server. The codec maps the Action, Key and
 * @PlayerName entries of the event data onto the three public fields, which the page's handler
 * then reads.
 */
package de.fenmenex.lightblock;

import com.hypixel.hytale.codec.Codec;
import com.hypixel.hytale.codec.KeyedCodec;
import com.hypixel.hytale.codec.builder.BuilderCodec;

import javax.annotation.Nonnull;

final class LightEvent {
    @Nonnull
    public static final BuilderCodec<LightEvent> CODEC = BuilderCodec
            .builder(LightEvent.class, LightEvent::new)
            .append(new KeyedCodec<>("Action", Codec.STRING),
                    (e, v) -> e.action = v, e -> e.action).add()
            .append(new KeyedCodec<>("Key", Codec.STRING),
                    (e, v) -> e.key = v, e -> e.key).add()
            .append(new KeyedCodec<>("@PlayerName", Codec.STRING, true),
                    (e, v) -> e.playerName = v, e -> e.playerName).add()
            .build();

    /**
     * Action selects the branch in the page handler. Key is only sent by a row's Remove button.
     */
    public String action;
    public String key;
    public String playerName; // for OP "Show"

    public LightEvent() {}
}
