package ip4.ass312.client;

import ip4.ass311.client.Client311;

/**
 * Chat client step between the screens of {@link Client311} and the socket client that extends it.
 */
public abstract class Client312
    extends Client311
{
}
