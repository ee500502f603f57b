// A short runner that plays the order-management server's part, which is not rebuilt here: it
// creates a service or value-map handler and calls it the way the server's service framework does.
//   <service class> <method> <input.xml> [<records.xml>]
//   map <handler class> <handler.properties> <mapName> <text>
package standin;

import com.pelmevel.ibmjda.business.integration.interfaces.IBMJDAMappingHandler;
import com.pelmevel.shared.ycp.YFSContext;
import com.pelmevel.yfc.dom.YFCDocument;
import com.pelmevel.yfs.japi.YFSEnvironment;

import java.io.FileInputStream;
import java.io.InputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Properties;

import org.w3c.dom.Document;

public final class Runner {
    private Runner() {
    }

    public static void main(String[] args) throws Exception {
        if (args[0].equals("map")) {
            IBMJDAMappingHandler handler = (IBMJDAMappingHandler) Class.forName(args[1]).getDeclaredConstructor().newInstance();
            Properties properties = new Properties();
            try (InputStream in = new FileInputStream(args[2])) {
                properties.load(in);
            }
            handler.setContext(new YFSContext());
            handler.setProperties(properties);
            handler.initialize();
            System.out.println(handler.getMapValue(null, args[3], args[4]));
            System.out.println(handler.getValueForMapKey(null, args[3], args[4]));
            return;
        }
        StandInEnvironment env = new StandInEnvironment(args.length > 3 ? read(args[3]) : null);
        Object service = Class.forName(args[0]).getDeclaredConstructor().newInstance();
        Method method = service.getClass().getMethod(args[1], YFSEnvironment.class, Document.class);
        Document result = null;
        Throwable failure = null;
        try {
            result = (Document) method.invoke(service, env, read(args[2]));
        } catch (InvocationTargetException e) {
            failure = e.getCause();
        }
        for (StandInEnvironment.Call call : env.getCalls()) {
            System.out.println(call.apiName());
            System.out.println(YFCDocument.getDocumentFor(call.input()));
        }
        if (failure != null) {
            System.out.println(failure);
            System.exit(1);
        }
        System.out.println(YFCDocument.getDocumentFor(result));
    }

    private static Document read(String path) throws Exception {
        try (InputStream in = new FileInputStream(path)) {
            return YFCDocument.parse(in).getDocument();
        }
    }
}
