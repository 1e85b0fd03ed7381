// Stand-in for the hairstyle server (not to be had here): serves the hairstyles of
// stubs/servidor/peinados.txt as the JSON the app reads (the list, and one hairstyle's detail by
// id) and, for each image file name they give, a plain image of its own colour.
// Start it from the project's folder: java stubs/servidor/servidor/ServidorPeinados.java [port]
package servidor;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.imageio.ImageIO;

public class ServidorPeinados {

    private final HttpServer servidor;
    private final Map<String, String> detalles = new HashMap<>();
    private final Set<String> imagenes = new HashSet<>();
    private final String lista;

    /** Serves on this machine's loopback address; port 0 takes a free one. */
    public ServidorPeinados(int puerto) throws IOException {
        List<String> peinados = new ArrayList<>();
        for (String linea : Files.readAllLines(Paths.get("stubs/servidor/peinados.txt"))) {
            if (linea.isBlank() || linea.startsWith("#")) continue;
            String[] campos = linea.trim().split("\\s+");
            String preview = imagen(campos[3]);
            List<String> pasos = new ArrayList<>();
            for (int i = 4; i < campos.length; i++) {
                String[] paso = campos[i].split(":");
                pasos.add("{\"imagen\":" + imagen(paso[0]) + ",\"guia\":" + (paso.length > 1 ? imagen(paso[1]) : "null") + "}");
            }
            peinados.add("{\"id\":\"" + campos[0] + "\",\"categoria\":\"" + campos[1] + "\",\"premium\":"
                    + Boolean.parseBoolean(campos[2]) + ",\"preview\":" + preview + "}");
            detalles.put(campos[0], "{\"data\":{\"preview\":" + preview + ",\"paso\":[" + String.join(",", pasos) + "]}}");
        }
        lista = "{\"data\":[" + String.join(",", peinados) + "]}";
        servidor = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), puerto), 0);
        servidor.createContext("/", this::responder);
        servidor.start();
    }

    public String url() {
        return "http://localhost:" + servidor.getAddress().getPort() + "/";
    }

    public void parar() {
        servidor.stop(0);
    }

    private String imagen(String nombre) {
        imagenes.add(nombre);
        return "{\"filename_disk\":\"" + nombre + "\"}";
    }

    private void responder(HttpExchange peticion) throws IOException {
        String ruta = peticion.getRequestURI().getPath();
        String nombre = ruta.substring(ruta.lastIndexOf('/') + 1);
        if (ruta.equals("/peinados")) {
            enviar(peticion, 200, "application/json", lista.getBytes(StandardCharsets.UTF_8));
        } else if (ruta.startsWith("/peinados/") && detalles.containsKey(nombre)) {
            enviar(peticion, 200, "application/json", detalles.get(nombre).getBytes(StandardCharsets.UTF_8));
        } else if (ruta.startsWith("/imagenes/") && imagenes.contains(nombre)) {
            enviar(peticion, 200, "image/png", png(nombre));
        } else {
            enviar(peticion, 404, "application/json", "{\"error\":\"no encontrado\"}".getBytes(StandardCharsets.UTF_8));
        }
    }

    /** A plain image whose colour follows from its name, so that each image looks different. */
    private static byte[] png(String nombre) throws IOException {
        BufferedImage imagen = new BufferedImage(240, 320, BufferedImage.TYPE_INT_RGB);
        float tono = Math.floorMod(nombre.hashCode() * 0x9E3779B9, 360) / 360f;
        int color = Color.HSBtoRGB(tono, 0.6f, 0.9f);
        for (int y = 0; y < imagen.getHeight(); y++) {
            for (int x = 0; x < imagen.getWidth(); x++) {
                imagen.setRGB(x, y, color);
            }
        }
        ByteArrayOutputStream salida = new ByteArrayOutputStream();
        ImageIO.write(imagen, "png", salida);
        return salida.toByteArray();
    }

    private static void enviar(HttpExchange peticion, int codigo, String tipo, byte[] cuerpo) throws IOException {
        peticion.getResponseHeaders().set("Content-Type", tipo);
        peticion.sendResponseHeaders(codigo, cuerpo.length);
        try (OutputStream salida = peticion.getResponseBody()) {
            salida.write(cuerpo);
        }
    }

    public static void main(String[] args) throws IOException {
        ServidorPeinados servidor = new ServidorPeinados(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("Servidor de peinados en " + servidor.url());
    }
}
