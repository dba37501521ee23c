/*
 * Declares a tree of ASN.1 object identifiers as interface constants, all built from one root arc
 * by appending child arcs with branch. Three subtrees hang off the root at arcs 2, 1 and 3, and
 * each numbered constant is one child of its subtree. Code that uses the interface gets these
 * identifiers without building them again.
 */
package crypto.oid;

import org.bouncycastle.asn1.ASN1ObjectIdentifier;

/**
 * Interface fields are implicitly public, static and final, so each constant is shared and created
 * once when the interface is initialized.
 */
public interface OidRegistry {

    /**
     * Constants are initialized in declaration order, so each parent must appear before the
     * children that call branch on it. branch returns a new identifier with the arc appended:
     * hashAlg3 is 2.16.840.1.101.3.4.2.3 and sigAlg41 is 2.16.840.1.101.3.4.1.41. encAlgsAlias is
     * the same object as encAlgs, so encAlg1 to encAlg16 sit under arc 3. The signature subtree
     * defines only arcs 1 to 9, 21 to 29 and 41 to 49.
     */
    static final ASN1ObjectIdentifier
            nistAlgs = new ASN1ObjectIdentifier("2.16.840.1.101.3.4"),
            hashAlgs = nistAlgs.branch("2"),
            hashAlg1 = hashAlgs.branch("1"),
            hashAlg2 = hashAlgs.branch("2"),
            hashAlg3 = hashAlgs.branch("3"),
            hashAlg4 = hashAlgs.branch("4"),
            hashAlg5 = hashAlgs.branch("5"),
            hashAlg6 = hashAlgs.branch("6"),
            hashAlg7 = hashAlgs.branch("7"),
            hashAlg8 = hashAlgs.branch("8"),
            hashAlg9 = hashAlgs.branch("9"),
            hashAlg10 = hashAlgs.branch("10"),
            hashAlg11 = hashAlgs.branch("11"),
            hashAlg12 = hashAlgs.branch("12"),
            hashAlg13 = hashAlgs.branch("13"),
            hashAlg14 = hashAlgs.branch("14"),
            hashAlg15 = hashAlgs.branch("15"),
            hashAlg16 = hashAlgs.branch("16"),
            hashAlg17 = hashAlgs.branch("17"),
            hashAlg18 = hashAlgs.branch("18"),
            hashAlg19 = hashAlgs.branch("19"),
            hashAlg20 = hashAlgs.branch("20"),
            sigAlgs = nistAlgs.branch("1"),
            sigAlg1 = sigAlgs.branch("1"),
            sigAlg2 = sigAlgs.branch("2"),
            sigAlg3 = sigAlgs.branch("3"),
            sigAlg4 = sigAlgs.branch("4"),
            sigAlg5 = sigAlgs.branch("5"),
            sigAlg6 = sigAlgs.branch("6"),
            sigAlg7 = sigAlgs.branch("7"),
            sigAlg8 = sigAlgs.branch("8"),
            sigAlg9 = sigAlgs.branch("9"),
            sigAlg21 = sigAlgs.branch("21"),
            sigAlg22 = sigAlgs.branch("22"),
            sigAlg23 = sigAlgs.branch("23"),
            sigAlg24 = sigAlgs.branch("24"),
            sigAlg25 = sigAlgs.branch("25"),
            sigAlg26 = sigAlgs.branch("26"),
            sigAlg27 = sigAlgs.branch("27"),
            sigAlg28 = sigAlgs.branch("28"),
            sigAlg29 = sigAlgs.branch("29"),
            sigAlg41 = sigAlgs.branch("41"),
            sigAlg42 = sigAlgs.branch("42"),
            sigAlg43 = sigAlgs.branch("43"),
            sigAlg44 = sigAlgs.branch("44"),
            sigAlg45 = sigAlgs.branch("45"),
            sigAlg46 = sigAlgs.branch("46"),
            sigAlg47 = sigAlgs.branch("47"),
            sigAlg48 = sigAlgs.branch("48"),
            sigAlg49 = sigAlgs.branch("49"),
            encAlgs = nistAlgs.branch("3"),
            encAlgsAlias = encAlgs,
            encAlg1 = encAlgsAlias.branch("1"),
            encAlg2 = encAlgsAlias.branch("2"),
            encAlg3 = encAlgsAlias.branch("3"),
            encAlg4 = encAlgsAlias.branch("4"),
            encAlg5 = encAlgsAlias.branch("5"),
            encAlg6 = encAlgsAlias.branch("6"),
            encAlg7 = encAlgsAlias.branch("7"),
            encAlg8 = encAlgsAlias.branch("8"),
            encAlg9 = encAlgsAlias.branch("9"),
            encAlg10 = encAlgsAlias.branch("10"),
            encAlg11 = encAlgsAlias.branch("11"),
            encAlg12 = encAlgsAlias.branch("12"),
            encAlg13 = encAlgsAlias.branch("13"),
            encAlg14 = encAlgsAlias.branch("14"),
            encAlg15 = encAlgsAlias.branch("15"),
            encAlg16 = encAlgsAlias.branch("16")
    ;

}
