package com.branerix.erpln.protocol;

import java.io.IOException;

/**
 * Reads the messages the backend sends.
 */
public interface NetReader
{
   DsMessage readMessage() throws IOException;
}
