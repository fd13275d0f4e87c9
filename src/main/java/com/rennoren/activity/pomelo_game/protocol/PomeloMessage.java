/*
 * Encodes outgoing messages and frames them into packages, and decodes incoming data messages into
 * id, type and JSON body. encode builds the message bytes and pack wraps them with a type byte and
 * a 3-byte length. decode expects the message alone, with its 4-byte package header already
 * removed.
 */
package com.rennoren.activity.pomelo_game.protocol;

import com.rennoren.activity.pomelo_game.Exception.PomeloException;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.nio.charset.Charset;

/**
 * Pomelo binary protocol. Package: [type:1][body length:3, big endian][body].
 * Data message: [flag = message type << 1 | route compressed][id: varint, request/response][route][JSON body].
 */
public class PomeloMessage {
    public static final Charset UTF8 = Charset.forName("UTF-8");
    public static final int HANDSHAKE = 1, HANDSHAKE_ACK = 2, HEARTBEAT = 3, DATA = 4, KICK = 5;
    public static final int REQUEST = 0, NOTIFY = 1, RESPONSE = 2, PUSH = 3;

    /**
     * Three length bytes cap a body at 16,777,215 bytes. Example: a 300-byte body is 0x00012C,
     * giving p[1]=0, p[2]=1, p[3]=44.
     */
    public static byte[] pack(int type, byte[] body) {
        byte[] p = new byte[4 + body.length];
        p[0] = (byte) type;
        p[1] = (byte) (body.length >> 16);
        p[2] = (byte) (body.length >> 8);
        p[3] = (byte) body.length;
        System.arraycopy(body, 0, p, 4, body.length);
        return p;
    }

    /** A request when id > 0, else a notify. */
    public static byte[] encode(int id, String route, String body) throws PomeloException {
        byte[] r = route.getBytes(UTF8), b = body.getBytes(UTF8);
        // The route length is written as a single byte, so it must fit in 0 to 255.
        if (r.length > 255) {
            throw new PomeloException("route too long: " + route);
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Flag byte with the route-compression bit left at 0: a request is 0<<1 = 0, a notify 1<<1
        // = 2.
        out.write((id > 0 ? REQUEST : NOTIFY) << 1);
        // Base-128 varint, low 7 bits first, high bit set on every byte but the last. Example: id
        // 300 gives 44|128 = 172, then 2. A notify writes no id.
        while (id > 0) {
            out.write(id > 127 ? (id & 127) | 128 : id);
            id >>>= 7;
        }
        out.write(r.length);
        out.write(r, 0, r.length);
        out.write(b, 0, b.length);
        return out.toByteArray();
    }

    public static Message decode(byte[] data) {
        Message m = new Message();
        int i = 0, flag = data[i++] & 255;
        // Bits 1 to 3 of the flag hold the message type; bit 0 is the route-compression bit.
        m.type = flag >> 1 & 7;
        if (m.type == REQUEST || m.type == RESPONSE) {
            for (int shift = 0; ; shift += 7) {
                int x = data[i++];
                // Each byte adds its low 7 bits at the next shift; the first byte without the high
                // bit ends the id.
                m.id |= (x & 127) << shift;
                if ((x & 128) == 0) break;
            }
        }
        // Responses carry no route, so for them the body starts right after the id.
        if (m.type != RESPONSE) {
            // a compressed route is a 2-byte code; else a length byte and the route
            i += (flag & 1) != 0 ? 2 : 1 + (data[i] & 255);
        }
        // Everything left is the body; text that is not valid JSON becomes an empty object through
        // json.
        m.body = json(new String(data, i, data.length - i, UTF8));
        return m;
    }

    public static JSONObject json(String s) {
        try {
            return new JSONObject(s);
        } catch (JSONException e) {
            return new JSONObject();
        }
    }

    public static class Message {
        /**
         * Package-private so decode can set the fields directly; outside callers only read them.
         */
        int id, type;
        JSONObject body;

        public int getId() {
            return id;
        }

        public int getType() {
            return type;
        }

        /** Never null: an empty object when the message has no JSON body. */
        public JSONObject getBodyJson() {
            return body;
        }
    }
}
