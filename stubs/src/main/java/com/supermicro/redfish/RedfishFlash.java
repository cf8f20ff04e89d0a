// Replacement for com.supermicro.redfish (stubs/, not the original library): the firmware image check
// and the Redfish update upload. An image starts with one ASCII line "<board> <version>" (this
// stand-in's own format). The upload is plain HTTP with Basic auth, port -Dredfish.port (80 when
// unset).
package com.supermicro.redfish;

import com.supermicro.ipmi.IPMIDCMOEMCommand;
import com.supermicro.ipmi.IPMIInterfaceConfig;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileReader;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class RedfishFlash {
    private IPMIDCMOEMCommand.Progress progress;

    public void setProgress(IPMIDCMOEMCommand.Progress progress) {
        this.progress = progress;
    }

    public String checkFirmwareVersionX12(String file) throws Exception {
        return checkFirmwareVersion(file, "X12");
    }

    public String checkFirmwareVersionX12RoT(String file) throws Exception {
        return checkFirmwareVersion(file, "X12RoT");
    }

    public String checkFirmwareVersionX12RoTHW1(String file) throws Exception {
        return checkFirmwareVersion(file, "X12RoTHW1");
    }

    public String checkFirmwareVersionAST2600(String file) throws Exception {
        return checkFirmwareVersion(file, "AST2600");
    }

    public String checkFirmwareVersionAST2600HW1(String file) throws Exception {
        return checkFirmwareVersion(file, "AST2600HW1");
    }

    public String checkFirmwareVersionH12RoT(String file) throws Exception {
        return checkFirmwareVersion(file, "H12RoT");
    }

    public String checkFirmwareVersionB12RoTHW1(String file) throws Exception {
        return checkFirmwareVersion(file, "B12RoTHW1");
    }

    public String checkFirmwareVersionBH12RoTHW1(String file) throws Exception {
        return checkFirmwareVersion(file, "BH12RoTHW1");
    }

    public String checkFirmwareVersionB12AST2600RoTHW1(String file) throws Exception {
        return checkFirmwareVersion(file, "B12AST2600RoTHW1");
    }

    /** The version the image's first line gives, when it names board. */
    private String checkFirmwareVersion(String file, String board) throws Exception {
        String line;
        try (BufferedReader reader = new BufferedReader(new FileReader(file, StandardCharsets.US_ASCII))) {
            line = reader.readLine();
        }
        String[] header = line == null ? new String[0] : line.split(" ");
        if (header.length != 2 || !header[0].equals(board)) {
            throw new Exception("The file is not a firmware image for this BMC (" + board + ")");
        }
        return header[1];
    }

    /**
     * Uploads the image with the update parameters (JSON body) to the BMC that config names. With
     * waitForCompletion the update task is followed until it completes, when the BMC resets.
     */
    public void flashWorker(IPMIInterfaceConfig config, String file, String body, boolean waitForCompletion)
            throws Exception {
        String base = "http://" + config.getIp() + ":" + Integer.getInteger("redfish.port", 80);
        String auth = "Basic " + Base64.getEncoder().encodeToString(
                (config.getUserName() + ":" + config.getPassword()).getBytes(StandardCharsets.UTF_8));
        String boundary = "EvriVexBoundary" + System.nanoTime();
        File image = new File(file);
        byte[] head = ("--" + boundary + "\r\nContent-Disposition: form-data; name=\"UpdateParameters\"\r\n"
                + "Content-Type: application/json\r\n\r\n" + body + "\r\n--" + boundary + "\r\n"
                + "Content-Disposition: form-data; name=\"UpdateFile\"; filename=\"" + image.getName() + "\"\r\n"
                + "Content-Type: application/octet-stream\r\n\r\n").getBytes(StandardCharsets.UTF_8);
        byte[] tail = ("\r\n--" + boundary + "--\r\n").getBytes(StandardCharsets.UTF_8);

        HttpURLConnection upload = (HttpURLConnection) new URL(base + "/redfish/v1/UpdateService/upload").openConnection();
        upload.setRequestMethod("POST");
        upload.setDoOutput(true);
        upload.setRequestProperty("Authorization", auth);
        upload.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
        upload.setFixedLengthStreamingMode(head.length + image.length() + tail.length);
        progress.message("Uploading file......");
        try (OutputStream out = upload.getOutputStream(); InputStream in = new FileInputStream(image)) {
            out.write(head);
            byte[] buffer = new byte[8192];
            long sent = 0;
            for (int n; (n = in.read(buffer)) > 0;) {
                out.write(buffer, 0, n);
                sent += n;
                progress.setValue((int) (sent * 100 / image.length()));
            }
            out.write(tail);
        }
        if (upload.getResponseCode() != HttpURLConnection.HTTP_ACCEPTED) {
            throw new Exception("Upload refused: " + upload.getResponseCode() + " " + upload.getResponseMessage());
        }
        String task = upload.getHeaderField("Location");
        while (waitForCompletion) {
            HttpURLConnection poll = (HttpURLConnection) new URL(base + task).openConnection();
            poll.setRequestProperty("Authorization", auth);
            String json;
            try (InputStream in = poll.getInputStream()) {
                json = new String(in.readAllBytes(), StandardCharsets.UTF_8);
            }
            progress.setValue(Integer.parseInt(field(json, "PercentComplete")));
            String state = field(json, "TaskState");
            if ("Completed".equals(state)) {
                break;
            }
            if (!"Running".equals(state)) {
                throw new Exception("Update task " + state + ": " + field(json, "Message"));
            }
            Thread.sleep(1000);
        }
        progress.message("Resetting BMC");
    }

    /** A string or number member of a flat JSON object. */
    private static String field(String json, String name) {
        Matcher matcher = Pattern.compile("\"" + name + "\"\\s*:\\s*\"?([^\",}]*)").matcher(json);
        return matcher.find() ? matcher.group(1) : null;
    }
}
