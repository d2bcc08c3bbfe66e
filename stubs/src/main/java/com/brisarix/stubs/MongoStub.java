/*
 * Runs mongo-java-server with its memory backend, so unlike a MongoDB server it keeps nothing once
 * the process stops.
 */
package com.brisarix.stubs;

import de.bwaldvogel.mongo.MongoServer;
import de.bwaldvogel.mongo.backend.memory.MemoryBackend;

/**
 * Stand-in for MongoDB: mongo-java-server, a MongoDB wire-protocol server in memory, on
 * 127.0.0.1 at the port given (27017 by default).
 */
public class MongoStub {
	public static void main(String[] args) {
		MongoServer server = new MongoServer(new MemoryBackend());
		server.bind("127.0.0.1", args.length > 0 ? Integer.parseInt(args[0]) : 27017);
		System.out.println("MongoDB stand-in on " + server.getLocalAddress());
	}
}
