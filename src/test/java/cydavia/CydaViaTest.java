/*
 * Tests CydaVia against a local HTTP server started once per class, which serves a fixed
 * 30000-byte body for .bin and .wav paths, a 204 for /vacio, a truncated body for /cortado and a
 * 404 otherwise. Each test writes into its own temporary folder and compares the downloaded file
 * byte for byte with the served body. Output from main is captured by swapping System.out.
 */
package cydavia;

import static org.junit.Assert.*;

import com.sun.net.httpserver.HttpServer;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import org.junit.*;
import org.junit.rules.TemporaryFolder;

public class CydaViaTest {

    static HttpServer servidor;
    static String base;
    static byte[] cuerpo = new byte[30000];
    @Rule public TemporaryFolder carpeta = new TemporaryFolder();

    @BeforeClass
    public static void iniciar() throws Exception {
        // Filling with i % 251 gives varied bytes, so a shifted or partial copy would not match.
        for(int i = 0; i < cuerpo.length; i++) cuerpo[i] = (byte)(i % 251);
        // Port 0 lets the system pick a free port, and base is built from the port actually bound.
        servidor = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        servidor.createContext("/", ex -> {
            String ruta = ex.getRequestURI().getPath();
            if(ruta.equals("/vacio")){
                // A length of -1 sends the status with no body.
                ex.sendResponseHeaders(204, -1);
            } else if(ruta.endsWith(".bin") || ruta.endsWith(".wav")){
                ex.getResponseHeaders().set("Content-Type", ruta.endsWith(".wav") ? "audio/x-wav" : "application/octet-stream");
                ex.sendResponseHeaders(200, cuerpo.length);
                ex.getResponseBody().write(cuerpo);
            } else if(ruta.equals("/cortado")){
                // The header promises 30000 bytes but only 10000 are written before close, so the
                // client sees an early end of stream.
                ex.sendResponseHeaders(200, cuerpo.length);
                ex.getResponseBody().write(cuerpo, 0, 10000);
            } else {
                ex.sendResponseHeaders(404, -1);
            }
            ex.close();
        });
        servidor.start();
        base = "http://127.0.0.1:"+servidor.getAddress().getPort();
    }

    @AfterClass
    public static void parar() { servidor.stop(0); }

    String correrMain(String... args) {
        PrintStream original = System.out;
        ByteArrayOutputStream salida = new ByteArrayOutputStream();
        System.setOut(new PrintStream(salida, true));
        // The finally block restores System.out even if main throws.
        try { CydaVia.main(args); } finally { System.setOut(original); }
        return salida.toString();
    }

    @Test
    public void mainDescargaYMuestraPeso() throws Exception {
        File destino = new File(carpeta.getRoot(), "a.bin");
        String salida = correrMain(base+"/a.bin", destino.getPath());
        assertArrayEquals(cuerpo, Files.readAllBytes(destino.toPath()));
        // 30000 / 1024.0 = 29.296875, matched as Java prints that double.
        assertTrue(salida, salida.contains("Peso KB     -> "+(cuerpo.length / 1024.0)));

        File falta = new File(carpeta.getRoot(), "falta.bin");
        assertTrue(correrMain(base+"/falta", falta.getPath()).contains("No disponible -> "));
        assertFalse(falta.exists());
        // With no arguments, main is expected to print usage text.
        assertTrue(correrMain().contains("Uso"));
    }

    @Test
    public void statusURLSoloAceptaDoscientos() {
        CydaVia cydaVia = new CydaVia();
        assertTrue(cydaVia.statusURL(base+"/a.bin"));
        assertFalse(cydaVia.statusURL(base+"/falta"));
        // A 204 is rejected even though it is a 2xx status.
        assertFalse(cydaVia.statusURL(base+"/vacio"));
        assertFalse(cydaVia.statusURL("no es un url"));
    }

    @Test
    public void procesoEscribeElCuerpoEntero() throws Exception {
        CydaVia cydaVia = new CydaVia();
        for(String nombre : new String[]{"a.bin", "b.wav"}){
            File destino = new File(carpeta.getRoot(), nombre);
            cydaVia.proceso(base+"/"+nombre, destino.getPath());
            assertArrayEquals(nombre, cuerpo, Files.readAllBytes(destino.toPath()));
        }
        File falta = new File(carpeta.getRoot(), "falta");
        cydaVia.proceso(base+"/falta", falta.getPath());
        assertFalse(falta.exists());
        File cortado = new File(carpeta.getRoot(), "cortado");
        // The truncated response must surface as a RuntimeException from proceso.
        assertThrows(RuntimeException.class, () -> cydaVia.proceso(base+"/cortado", cortado.getPath()));
    }

    @Test
    public void getPesoArchivoEnKilobytes() throws Exception {
        CydaVia cydaVia = new CydaVia();
        File archivo = carpeta.newFile();
        Files.write(archivo.toPath(), new byte[2560]);
        // 2560 bytes / 1024 = 2.5 KB; a missing path, a directory and null each give 0.
        assertEquals(2.5, cydaVia.getPesoArchivo(archivo.getPath()), 0);
        assertEquals(0, cydaVia.getPesoArchivo(archivo.getPath()+".no"), 0);
        assertEquals(0, cydaVia.getPesoArchivo(carpeta.getRoot().getPath()), 0);
        assertEquals(0, cydaVia.getPesoArchivo(null), 0);
    }
}
