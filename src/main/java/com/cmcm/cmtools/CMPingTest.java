/*
 * Runs the system ping command and turns its text output into counts and round-trip times. ping
 * checks its arguments and fills a CMPingContext; executePing runs the process and stores its
 * stdout, duration, exit code and a status code in that context. When status is 0 the output is
 * split into lines and parsed in three steps, parseHeader, parseReplies and parseSummary, each
 * starting at the index returned by the one before, with the chain stopping on a non-positive
 * result. The context is returned even when parsing stops early, holding whatever fields were
 * filled so far.
 */
package com.cmcm.cmtools;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

public class CMPingTest {

    public static class CMPingContext {
        public String target = null;
        /**
         * Defaults of 10 probes and 3000 ms; ping overwrites both.
         */
        public int count = 10;
        public int timeout = 3000;

        /**
         * 0 means the process ran and exited with 0 or 1; 1 means invalid arguments, 100 no
         * process, 101 no output stream, 200 another exit code, and 1000 to 1002 an exception by
         * type.
         */
        public int status;
        /**
         * Measured from launch until stdout is fully read, before waiting for the exit code.
         */
        public long durationMs = 0L;
        public StringBuilder output = null;
        public int exitCode = -1;
        public String error = null;

        /**
         * Valid only with a non-empty target, a positive count and a timeout strictly between 0
         * and 10000 ms; e.g. 10000 itself is invalid.
         */
        public final boolean isInvalid() {
            boolean invalid = true;
            do {
                if (null == target || target.isEmpty()) {
                    break;
                }
                if (count <= 0) {
                    break;
                }
                if (timeout <= 0 || timeout >= 10 * 1000) {
                    break;
                }
                invalid = false;
            } while (false);
            return invalid;
        }

        public String cname;
        public String ip;

        public int packetsSent;
        public int packetsReceived;
        /**
         * Percentage as printed by ping, so "20%" is stored as 20.0.
         */
        public double lossRate;

        /**
         * Whole milliseconds, truncated from ping's decimal values.
         */
        public int minRtt;
        public int avgRtt;
        public int maxRtt;
        public int mdevRtt;

        /**
         * One entry per reply line whose fields all parsed.
         */
        public List<CMPingItemData> items = new ArrayList<CMPingTest.CMPingItemData>();

        final int parseHeader(String[] lines) {
            if (null == lines || 0 >= lines.length) {
                return -1;
            }
            for (int i = 0; i < lines.length; ++i) {
                String line = lines[i];
                if (line.isEmpty() || !line.contains("PING")) {
                    continue;
                }
                String[] items = line.split(" ");
                if (items.length < 3) {
                    return -2;
                }
                cname = items[1];
                try {
                    // A third token shorter than two characters makes substring throw, which
                    // returns -10.
                    ip = items[2].substring(1, items[2].length() - 1);
                } catch (Exception e) {
                    e.printStackTrace();
                    return -10;
                } catch (Throwable e) {
                    e.printStackTrace();
                    return -11;
                }
                return i + 1;
            }
            // no found, all line parsed.
            return 0;
        }

        /**
         * Returns the index of the line that ended the replies (the first empty line or one
         * containing "---"), or lines.length; -2 when offset is already past the end, which stops
         * the chain in ping.
         */
        final int parseReplies(String[] lines, int offset) {
            if (null == lines || 0 >= lines.length) {
                return -1;
            }
            int startOffset = offset;
            if (startOffset >= lines.length) {
                return -2;
            }
            // skip leading empty lines.
            while (startOffset < lines.length && lines[startOffset].isEmpty()) {
                ++startOffset;
            }
            int i = startOffset;
            for (; i < lines.length; ++i) {
                String line = lines[i];
                if (line.isEmpty() || line.contains("---")) {
                    break;
                }
                String[] items = line.split(" ");
                // Skips lines that are not "N bytes from ..." replies, such as timeout notices.
                if (items.length < 7 || !"bytes".equalsIgnoreCase(items[1]) || !"from".equalsIgnoreCase(items[2])) {
                    continue;
                }
                CMPingItemData item = null;

                try {
                    CMPingItemData parsedItem = new CMPingItemData();
                    try {
                        parsedItem.size = Integer.parseInt(items[0]);
                        int base = items[3].endsWith(":") ? 4 : 5;
                        parsedItem.seq = Integer.parseInt(items[base].split("=")[1]);
                        parsedItem.ttl = Integer.parseInt(items[base + 1].split("=")[1]);
                        parsedItem.time = (int) Double.parseDouble(items[base + 2].split("=")[1]);
                        // item stays null when any field fails, so a partly parsed reply is never
                        // added.
                        item = parsedItem;
                    } catch (Exception e) {
                        e.printStackTrace();
                    } catch (Throwable e) {
                        e.printStackTrace();
                    }
                } catch (ArrayIndexOutOfBoundsException e1) {
                    e1.printStackTrace();
                } catch (Exception e1) {
                    e1.printStackTrace();
                } catch (Throwable e1) {
                    e1.printStackTrace();
                }
                if (null != item) {
                    this.items.add(item);
                }
            }
            // index of the first line after the replies.
            return i;
        }

        /**
         * Reads the statistics lines after the replies, skipping empty lines and those starting
         * with "---"; returns lines.length after a full pass, -2 for an offset past the end, or a
         * negative code when a number fails to parse.
         */
        final int parseSummary(String[] lines, int offset) {
            if (null == lines || 0 >= lines.length) {
                return -1;
            }
            int startOffset = offset;
            if (startOffset >= lines.length) {
                return -2;
            }
            // skip leading empty lines.
            while (startOffset < lines.length && lines[startOffset].isEmpty()) {
                ++startOffset;
            }
            int i = startOffset;
            for (; i < lines.length; ++i) {
                String line = lines[i];
                if (line.isEmpty()) {
                    continue;
                }
                String[] items = line.split(" ");
                if (items[0].contentEquals("---")) {
                    continue;
                }
                // E.g. "10 packets transmitted, 8 received, 20% packet loss, time 9012ms" gives
                // sent 10, received 8 and lossRate 20.0 once the '%' is dropped.
                if (items[1].equalsIgnoreCase("packets") && (items[2].equalsIgnoreCase("transmitted,") || items[2].equalsIgnoreCase("transmitted"))) {
                    try {
                        packetsSent = Integer.parseInt(items[0]);
                        packetsReceived = Integer.parseInt(items[3]);
                        lossRate = Double.parseDouble(items[5].substring(0, items[5].length() - 1));
                    } catch (Exception e) {
                        e.printStackTrace();
                        return -10;
                    } catch (Throwable e) {
                        e.printStackTrace();
                        return -11;
                    }
                } else if (items[0].equalsIgnoreCase("rtt")) {
                    // E.g. "rtt min/avg/max/mdev = 10.4/20.6/30.9/5.2 ms" pairs names with values
                    // by position, giving 10, 20, 30 and 5; a line whose name and value lists
                    // differ in length is skipped.
                    String[] subItems = items[1].split("/");
                    String[] subMsecs = items[3].split("/");
                    if (subItems.length != subMsecs.length) {
                        continue;
                    }
                    double msec = 0.0;
                    for (int j = 0; j < subItems.length; ++j) {
                        try {
                            msec = Double.parseDouble(subMsecs[j]);
                        } catch (Exception e) {
                            e.printStackTrace();
                            return -20;
                        } catch (Throwable e) {
                            e.printStackTrace();
                            return -21;
                        }

                        int msecInt = (int)msec;
                        if ("min".equalsIgnoreCase(subItems[j])) {
                            minRtt = msecInt;
                        } else if ("avg".equalsIgnoreCase(subItems[j])) {
                            avgRtt = msecInt;
                        } else if ("max".equalsIgnoreCase(subItems[j])) {
                            maxRtt = msecInt;
                        } else if ("mdev".equalsIgnoreCase(subItems[j]) || "stddev".equalsIgnoreCase(subItems[j])) {
                            mdevRtt = msecInt;
                        }
                    }
                }

            }
            // all line parsed.
            return i;
        }

    }

    public static class CMPingItemData {
        public int size = 0;
        public int ttl = 0;
        public int seq = 0;
        public int time = 0;
    }

    /**
     * Returns the status it also stores in context; stdout is drained fully before waitFor, and
     * the finally block destroys the process on every path.
     */
    private static int executePing(CMPingContext context) {
        if (context.isInvalid()) {
            return 1;
        }

        // all command.
        String[] command = null;
        {
            // Uses the absolute system path when that file exists, otherwise "ping" is left for
            // the process launcher to find.
            String pingOnSdcard = "/system/bin/ping";
            File f = new File(pingOnSdcard);
            String arg0 = (f.isFile() && f.exists()) ? pingOnSdcard : "ping";
            // -w is the deadline in whole seconds, rounded up: 3000 ms gives 3, 2500 gives 3 and
            // 100 gives 1.
            command = new String[] {
                    arg0,
                    "-c", String.valueOf(context.count),
                    "-w", String.valueOf((context.timeout + 999) / 1000),
                    context.target
            };
        }

        {
            context.status = 0;
            Process pingProcess = null;
            try {
                long timeBeginInMsec = System.currentTimeMillis();
                pingProcess = Runtime.getRuntime().exec(command);
                if (null == pingProcess) {
                    context.status = 100;
                } else {
                    InputStream iStream = pingProcess.getInputStream();
                    if (null == iStream) {
                        pingProcess.destroy();
                        pingProcess = null;
                        context.status = 101;
                    } else {
                        InputStreamReader isReader = new InputStreamReader(iStream);
                        BufferedReader bufReader = new BufferedReader(isReader);
                        String line = null;
                        context.output = new StringBuilder();
                        // Only stdout is read; nothing from stderr is captured.
                        while ((line = bufReader.readLine()) != null) {
                            context.output.append(line);
                            context.output.append("\n");
                        }
                        try {
                            iStream.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        } catch (Exception e) {
                            e.printStackTrace();
                        } catch (Throwable e) {
                            e.printStackTrace();
                        }
                        iStream = null;
                        context.durationMs = System.currentTimeMillis() - timeBeginInMsec;
                        int waitFor = pingProcess.waitFor();
                        // Exit codes 0 and 1 both leave status 0 so the output is still parsed;
                        // any other code sets status 200 and records exitCode as 1.
                        if (0 == waitFor || 1 == waitFor) {
                            context.exitCode = waitFor;
                        } else {
                            context.exitCode = 1;
                            context.status = 200;
                        }
                        pingProcess.destroy();
                        pingProcess = null;
                    }
                }
            } catch (IOException e) {
                e.printStackTrace();
                context.error = e.toString();
                context.status = 1000;
            } catch (Exception e) {
                e.printStackTrace();
                context.error = e.toString();
                context.status = 1001;
            } catch (Throwable e) {
                e.printStackTrace();
                context.error = e.toString();
                context.status = 1002;
            } finally {
                if (null != pingProcess) {
                    pingProcess.destroy();
                }
            }
        }
        return context.status;
    }

    /**
     * Returns null for an empty target, one starting with '-', a count outside 1..1000 or a
     * timeout of 0 or less; otherwise returns the context, whose status and filled fields show how
     * far it got.
     */
    public static CMPingContext ping(String target, int count, int timeout) {
        if (null == target || target.isEmpty()) {
            return null;
        }
        // the target is a host name or an address, never an option.
        if (target.startsWith("-")) {
            return null;
        }
        if (count <= 0 || count > 1000) {
            return null;
        }
        if (timeout <= 0) {
            return null;
        }
        final CMPingContext context = new CMPingContext();
        context.target = target;
        context.count = count;
        context.timeout = timeout;
        context.status = executePing(context);
        do {
            if (0 != context.status) {
                break;
            }
            // output is non-null here, since status 0 is only kept after the read loop has created
            // it.
            String output = context.output.toString();
            if (null == context.target || context.target.isEmpty() || null == output || output.isEmpty()) {
                break;
            }
            String[] lines = output.split("\n");
            if (null == lines || 0 >= lines.length) {
                break;
            }
            int result = context.parseHeader(lines);
            if (result <= 0) {
                break;
            }
            result = context.parseReplies(lines, result);
            if (result <= 0) {
                break;
            }
            result = context.parseSummary(lines, result);
            if (result <= 0) {
                break;
            }
        } while (false);
        return context;
    }

}
