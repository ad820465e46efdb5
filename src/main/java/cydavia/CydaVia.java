package cydavia;

import java.io.EOFException;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * proceso and statusURL open a new connection on every call and disconnect it at the end.
 */
public class CydaVia {

    /**
     * @param args the command line arguments
     */
    public static void main(String[] args) {
        if(args.length < 2){
            System.out.println("Uso         -> java -jar target/cydavia.jar <linkremoto> <fileNew>");
            return;
        }
        CydaVia cydaVia = new CydaVia();
        if(!cydaVia.statusURL(args[0])){
            System.out.println("No disponible -> "+args[0]);
            return;
        }
        cydaVia.proceso(args[0], args[1]);
        System.out.println("Peso KB     -> "+cydaVia.getPesoArchivo(args[1]));
    }
    //----------------------------------------------------------------------------------------------
    public void proceso(String linkremoto, String fileNew){
        try{
            // Define el URL del archivo
     
            URL url = new URL(linkremoto);
            HttpURLConnection connection = (HttpURLConnection)url.openConnection();
            if(connection==null) return;

            connection.setRequestMethod("GET");
            connection.connect();

            // Respuesta HTTP_OK significa que todo va bien.
            int linCodigoRespuesta = connection.getResponseCode();
            System.out.println("Conexion    -> "+connection.getResponseMessage());
            System.out.println("content     -> "+connection.getContentType());
            System.out.println("Código Resp -> "+linCodigoRespuesta);
            
            // Any status other than 200, redirects included, writes no file and leaves no trace,
            // and any failure while downloading is thrown to the caller.
            if (linCodigoRespuesta == HttpURLConnection.HTTP_OK) {
                // Abre un stream de entrada para la lectura del archivo.
                InputStream is = connection.getInputStream();
                try(is){
                    // Abre un stream de salida para guardar el archivo en el disco.
                    FileOutputStream fos = new FileOutputStream(fileNew);
                    try(fos){

                        // Crea un array de byte para guardar temporalmente los datos leídos.
                        byte[] array = new byte[10000];

                        // Lee el archivo y los escribe en el disco.
                        int leido = is.read(array);
                        long total = 0;
                        // read returns -1 only at end of stream and never 0 here, since the buffer is
                        // non-empty, so every chunk is written before the loop stops.
                        while(leido > 0) {
                             fos.write(array,0,leido);
                             total += leido;
                             leido=is.read(array);
                        }
                        // A body shorter than its Content-Length means the download was cut.
                        if(total < connection.getContentLengthLong()) throw new EOFException("Descarga incompleta -> "+total);

                        // File is download. Clean up our file streams
                        is.close();
                        // If read or write throws, the try blocks close both streams.
                        fos.close();
                    }
                }
            }
            connection.disconnect();


        }
        catch (Exception e){
            throw new RuntimeException(e);
        }
    }//Fin del metodo
    //----------------------------------------------------------------------------------------------
    public double getPesoArchivo(String pstFullFileName){
        try{
            if(pstFullFileName == null) return 0;
            // Creamos un objeto File para obtener su tamaño
            File fichero = new File(pstFullFileName);
            // A missing path, a directory or a null name all give 0, the same as an empty file.
            if(!fichero.exists() || !fichero.isFile()) return 0;
            // The size is in kilobytes, for example 2560 bytes gives 2.5.
            return fichero.length() / 1024.0;
        }
        catch(Exception e){e.printStackTrace();}
        
        return 0;
    }//Fin del metodo
    //----------------------------------------------------------------------------------------------
    public boolean statusURL(String pstURL){
        try{
            // Define el URL del archivo
            URL url = new URL(pstURL);
            HttpURLConnection connection = (HttpURLConnection)url.openConnection();
            if(connection==null) return false;

            connection.setRequestMethod("GET");
            connection.connect();

            // Respuesta HTTP_OK significa que todo va bien.
            int linCodigoRespuesta = connection.getResponseCode();
            System.out.println("Conexion    -> "+connection.getResponseMessage());
            System.out.println("content     -> "+connection.getContent());
            connection.disconnect();
            System.out.println("Código Resp -> "+linCodigoRespuesta);
            
            // Only exactly 200 counts as reachable, so 204 or 301 return false.
            if (linCodigoRespuesta != HttpURLConnection.HTTP_OK) return false;
            
            return true;
        }
        catch(Exception e){}
    
        return false;
    }//Fin del metodo
    //----------------------------------------------------------------------------------------------
}//Fin Class
