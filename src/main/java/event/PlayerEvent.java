package event;

/**
 * The event type PlayerActivity subscribes to on the event bus.
 */
public final class PlayerEvent {
}
