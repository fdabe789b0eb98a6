package com.ibm.infosphere.classification.impl;

import com.ibm.infosphere.classification.ValueAndMetaDataBasedClassifier;
import com.ibm.infosphere.classification.utils.ValueStandardizer;
import com.ibm.infosphere.columnanalysis.ColumnMetaData;
import com.ibm.infosphere.columnanalysis.ValueProperties;
import com.ibm.infosphere.dataquality.utils.BloomFilter;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.io.Reader;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Known classes should extend this abstract classifier and can reuse existing
 * constructors and methods for easier maintenance
 *
 */
public class AbstractBloomFilterClassifier implements ValueAndMetaDataBasedClassifier {
    private static final long serialVersionUID = -1206454185591015003L;

    public static final Logger LOGGER = LoggerFactory.getLogger(AbstractBloomFilterClassifier.class);

    /**
     * Lengths of the shortest and longest nonempty reference value; 0 means no value read yet.
     */
    int minTokenLength;
    int maxTokenLength;

    static final double DEFAULT_BLOOM_FILTER_PRECISION = 0.00001;
    double bloomFilterPrecision = DEFAULT_BLOOM_FILTER_PRECISION;
    BloomFilter bloomFilter;

    /**
     * No argument constructor required for deserialization from signature file
     */
    public AbstractBloomFilterClassifier() {
    }

    /**
     * Retrieve the bloom filter precision.
     * The default is 0.00001
     * @return a <code>double</code> representing the probability of a false positives.
     */
    protected double getBloomFilterPrecision() {
        return this.bloomFilterPrecision;
    }

    public BloomFilter getBloomFilter() {
        return bloomFilter;
    }

    /**
     * Builds a set of valid values based on the input resource file.
     *
     * @param referenceValuesIn the reader to be used to retrieve the valid input values
     * @throws IOException if an I/O error occurs.
     */
    public Set<String> readInput(Reader referenceValuesIn)
            throws IOException {
        // Closing this reader in the finally block also closes the reader passed in, so it cannot
        // be reused after this call.
        BufferedReader in = new BufferedReader(referenceValuesIn);
        Set<String> values = new HashSet<String>();
        try {
            //Read in the values from the input file stream to a list
            //Convert each value to lower case and trim leading and trailing white spaces
            String line = in.readLine();
            while (line != null) {
                // Lower case then trim, so " Paris" and "PARIS" both become the one set entry
                // "paris".
                String value = line.toLowerCase().trim();
                int valueLength = value.length();//ignore empty values
                if (valueLength == 0) {
                    line = in.readLine();
                    continue;
                }
                // Because 0 means unset, the first value sets both bounds: lines "ab" and "abcde"
                // give min 2 and max 5. The fields are not reset, so repeated calls widen the
                // range across inputs.
                if (valueLength < minTokenLength || minTokenLength == 0) {
                    minTokenLength = valueLength;
                }
                if (valueLength > maxTokenLength || maxTokenLength == 0) {
                    maxTokenLength = valueLength;
                }

                values.add(value);
                line = in.readLine();
            }
        } finally {
            in.close();
        }
        return values;

    }

    /**
     *
     * Generates the bloom filter. Uses A priori knowledge of the number of values
     * so that probability of false positives is controlled.
     *
     * @param values set of values that should be present in the filter. These values are expected to be trimmed and
     * converted to lower case
     * @return always <code>true</code>
     */
    private boolean inputTobloom(Set<String> values) {
        // The filter is sized from the number of distinct values so the requested false positive
        // rate holds once they are all added.
        bloomFilter = new BloomFilter(values.size(), this.getBloomFilterPrecision());
        Iterator<String> valueIterator = values.iterator();
        while (valueIterator.hasNext()) {
            bloomFilter.add(valueIterator.next());
        }
        return true;
    }

    /**
     *
     * This constructor is based on the external reference file and a Standardizer class.
     * The Standardizer will standardize the values in the reference file prior to generating the bloom filter
     *
     *
     * @param referenceValuesIn The values that the Bloom filter will contain. Stored in a file - one value per line
     * @param standardizerClass The class name to be used to standardize the values. If null, no standardization is
     * performed. Any standardizer class specified must have a no argument constructor.
     * @throws IOException
     */
    public AbstractBloomFilterClassifier(Reader referenceValuesIn, String standardizerClass)
            throws IOException {
        this(referenceValuesIn, DEFAULT_BLOOM_FILTER_PRECISION, standardizerClass);
    }

    /**
     * As {@link #AbstractBloomFilterClassifier(Reader, String)}, with the given probability of false positives.
     */
    public AbstractBloomFilterClassifier(Reader referenceValuesIn, double bloomFilterPrecision, String standardizerClass)
            throws IOException {
        this.bloomFilterPrecision = bloomFilterPrecision;
        // read the input values into a set
        Set<String> values = readInput(referenceValuesIn);
        Set<String> bloomFilterValues = null;

        // Any failure here falls back to the unstandardized values with a warning. This covers a
        // null or unknown class name, a class that is not a ValueStandardizer, and one without a
        // usable no argument constructor.
        try {
            //Get the standardizer class
            Class cls = Class.forName(standardizerClass);
            //Instantiate the standardizer and standardize the values
            bloomFilterValues = ((ValueStandardizer) (cls.newInstance())).standardize(values);
        } catch (Exception e) {
            LOGGER.warn("Could not load Standardizer...Populating bloom filter with original values", e);
            bloomFilterValues = values;
        }
        inputTobloom(bloomFilterValues);

    }

    public void load(InputStream signatureIn)
            throws IOException {
        // The stream must hold one serialized AbstractBloomFilterClassifier. Only the filter and
        // the token lengths are copied, and closing the object stream also closes signatureIn.
        ObjectInputStream in = new ObjectInputStream(signatureIn);
        try {

            // Any other object type throws ClassCastException here, which is not wrapped as an
            // IOException.
            AbstractBloomFilterClassifier deserializedClassifier = (AbstractBloomFilterClassifier) in.readObject();
            bloomFilter = deserializedClassifier.bloomFilter;
            minTokenLength = deserializedClassifier.minTokenLength;
            maxTokenLength = deserializedClassifier.maxTokenLength;

        } catch (ClassNotFoundException cnfe) {
            // A missing class is reported as an IOException so callers only handle one checked
            // type.
            throw new IOException(cnfe);
        } finally {
            in.close();
        }
    }

    public AbstractBloomFilterClassifier(InputStream signatureIn)
            throws IOException {
        load(signatureIn);
    }

    @Override
    public boolean matchValue(Object value, ValueProperties valueProperties, ColumnMetaData columnMetaData) {

        // This base class never matches; subclasses supply the actual test.
        return false;
    }

    /**
     * Generates the signature serialization object to be used by the respective class.
     *
     * @param referenceValuesIn input reference values
     * @param out the signature output
     * @param bloomFilterPrecision the precision of the bloom filter.
     * A priori knowledge of risk of false positives % required.
     * @param classifierName the standardizer class to be used based on the pattern used for building the signature
     * @see BloomFilter
     */
    public static void generateSignature(Reader referenceValuesIn, OutputStream out, double bloomFilterPrecision, String classifierName)
            throws ClassNotFoundException, InstantiationException, IllegalAccessException, IOException {

        // The whole classifier is serialized, so the signature can only be read back by load with
        // this class on the classpath.
        AbstractBloomFilterClassifier classifier = new AbstractBloomFilterClassifier(referenceValuesIn, bloomFilterPrecision, classifierName);
        ObjectOutputStream objectOut = new ObjectOutputStream(out);

        try {
            objectOut.writeObject(classifier);
        } finally {
            objectOut.close();
        }
    }

    /**
     * Generates the signature file based on input resource files. It is meant to be run as an independent process.
     *
     * @param args String array of arguments to the main method.
     */
    public static void main(String args[])
            throws Exception {
        //Expecting the following argument list:
        //signatureFile bloomFilterPrecision referenceValuesFile referenceValuesFile2 ... Standardizer_class
        if (args.length < 4) {
            // At least four arguments are needed: the signature file, the precision, one or more
            // reference files and the standardizer class last.
            LOGGER.error("Usage: java FirstNameClassifier signatureFile bloomFilterPrecision referenceValuesFile (referenceValuesFile2 ...) Standardizer_class");
        } else {
            File signatureFile = new File(args[0]);
            File parentFile = signatureFile.getParentFile();
            double bloomFilterPrecision = Double.parseDouble(args[1]);
            if (parentFile != null) {
                // Only the immediate parent directory is created, and a failed mkdir is ignored
                // here.
                parentFile.mkdir();
            }
            //Combine all input files into one
            ByteArrayOutputStream tmpOutBuffer = new ByteArrayOutputStream();
            // All reference files are concatenated in memory, one line at a time, in the platform
            // default charset. The same charset is used to read them back.
            PrintWriter tmpOut = new PrintWriter(tmpOutBuffer);
            StringBuffer refFileNames = new StringBuffer();
            try {
                // Reference files are args[2] to args[length - 2]. For "sig.ser 0.001 a.txt b.txt
                // Std", the files are a.txt and b.txt and the standardizer is Std.
                for (int i = 2; i < (args.length - 1); i++) {
                    String fileName = args[i];
                    String referenceValuesFile = fileName;
                    refFileNames.append(fileName).append(" ");
                    BufferedReader in = new BufferedReader(new FileReader(
                            referenceValuesFile));
                    try {
                        String line = in.readLine();
                        while (line != null) {
                            tmpOut.println(line);
                            line = in.readLine();
                        }
                    } finally {
                        in.close();
                    }
                }
            } finally {
                tmpOut.close();
            }

            LOGGER.info(AbstractBloomFilterClassifier.class.getName() + ": Generating class signature " + signatureFile
                    + " from reference file(s):" + refFileNames.toString() +
                    " with a precision of " + bloomFilterPrecision);

            Reader in = new InputStreamReader(new ByteArrayInputStream(tmpOutBuffer.toByteArray()));
            try {
                OutputStream out = new FileOutputStream(signatureFile);
                try {
                    generateSignature(in, out, bloomFilterPrecision, args[args.length - 1]);
                } finally {
                    out.close();
                }
            } finally {
                in.close();
            }
        }// end else
    }// end main
}
